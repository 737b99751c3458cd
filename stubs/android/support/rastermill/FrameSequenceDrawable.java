// Stand-in for rastermill's FrameSequenceDrawable (AOSP's native animated WebP/GIF player, not served by any
// registry): plays the sequence through the platform's own decoder (ImageDecoder's animated drawable from
// Android 9 on; the first frame as a still image before that, or where the platform cannot animate it).
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.nio.ByteBuffer;

public class FrameSequenceDrawable extends Drawable implements Animatable, Drawable.Callback {
    private final FrameSequence frameSequence;
    private final Drawable frames;
    private boolean running;
    private boolean destroyed;

    public FrameSequenceDrawable(FrameSequence frameSequence) {
        this.frameSequence = frameSequence;
        this.frames = decode(frameSequence.data);
        frames.setCallback(this);
    }

    private static Drawable decode(byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            } catch (Exception e) {
                // falls back to the first frame below
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new BitmapDrawable(null, bitmap);
    }

    @Override
    public void start() {
        if (destroyed) {
            return;
        }
        running = true;
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        }
    }

    @Override
    public void stop() {
        running = false;
        if (frames instanceof Animatable) {
            ((Animatable) frames).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void destroy() {
        stop();
        destroyed = true;
        frames.setCallback(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (destroyed) {
            return;
        }
        frames.setBounds(getBounds());
        frames.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return frameSequence.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frameSequence.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frames.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frames.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
