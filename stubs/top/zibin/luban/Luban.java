// Stand-in for Luban (an image compressor, not served by any registry): compresses images through the
// platform's Bitmap API. Each image larger than 100 KB is decoded at a reduced size (longer side at most
// 1280 px) and written again as a JPEG of quality 75 into the cache folder; smaller images and files that
// are not images are handed back as they are. get() works on the calling thread and keeps the order.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final long IGNORE_BELOW_BYTES = 100 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    private final Context context;
    private final List<File> files = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context.getApplicationContext());
    }

    public Luban load(List<File> files) {
        this.files.addAll(files);
        return this;
    }

    public List<File> get() throws IOException {
        File folder = new File(context.getCacheDir(), "luban_disk_cache");
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        List<File> results = new ArrayList<>(files.size());
        for (int i = 0; i < files.size(); i++) {
            results.add(compress(files.get(i), new File(folder, System.currentTimeMillis() + "_" + i + ".jpg")));
        }
        return results;
    }

    private static File compress(File source, File target) throws IOException {
        if (source.length() <= IGNORE_BELOW_BYTES) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return source;
        }
        int sampleSize = 1;
        // Halving until the longer side fits 1280 px differs from Luban, which picks its sample
        // size from the ratio and lengths of the sides.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return source;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality 75 with no EXIF rotation, unlike Luban, which writes at quality 60 and turns
            // JPEGs upright first.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }
}
