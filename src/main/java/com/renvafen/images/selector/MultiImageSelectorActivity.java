/*
 * Hosts the media selector screen and turns its callbacks into an activity result. It forwards the
 * launch extras to the root selector fragment, then collects picked images and videos in two lists
 * as the fragments report them. Single picks, camera captures and the confirm action each put the
 * relevant list under select_result, set RESULT_OK and finish.
 */
package com.renvafen.images.selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.renvafen.base.R;
import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.Video;
import com.renvafen.utils.BitmapUtils;
import com.renvafen.utils.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.SelectionCallback {
    /**
     * Both lists last as long as the activity, and one of them is carried by each result intent.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private ArrayList<Video> selectedVideos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_image_selector;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarTransparent(this);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this, true);
        // Missing extras fall back to images, at most 9 items, count mode 1, camera shown and
        // snapchat hidden.
        final Intent intent = getIntent();
        final int selectType = intent.getIntExtra("select_type", 0);
        final int selectMaxCount = intent.getIntExtra("max_select_count", 9);
        final int selectCountMode = intent.getIntExtra("select_count_mode", 1);
        final boolean showCamera = intent.getBooleanExtra("show_camera", true);
        final boolean showSnapchat = intent.getBooleanExtra("show_snapchat", false);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("select_type", selectType);
            bundle.putInt("max_select_count", selectMaxCount);
            bundle.putInt("select_count_mode", selectCountMode);
            bundle.putBoolean("show_camera", showCamera);
            bundle.putBoolean("show_snapchat", showSnapchat);
            loadRootFragment(R.id.fl_content, MultiImageSelectorFragment.newInstance(bundle));
        }
    }

    @Override
    public void onSingleImageSelected(Image image) {
        Intent data = new Intent();
        selectedImages.add(image);
        data.putParcelableArrayListExtra("select_result", selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(Image image) {
        // contains relies on Image.equals, so a selection equal to an existing one is ignored.
        if (!selectedImages.contains(image)) {
            selectedImages.add(image);
        }
    }

    @Override
    public void onImageDeselected(Image image) {
        // remove(Object) also uses equals and drops the first matching entry.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        }
    }

    @Override
    public void onVideoSelected(Video video) {
        if (!selectedVideos.contains(video)) {
            selectedVideos.add(video);
        }
    }

    @Override
    public void onVideoDeselected(Video video) {
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        }
    }

    @Override
    public void onConfirm(int type) {
        if (type == 0) {
            if (selectedImages.size() > 0) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("select_result", selectedImages);
                setResult(RESULT_OK, data);
            }
        } else if (type == 1) {
            if (selectedVideos.size() > 0) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("select_result", selectedVideos);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    @Override
    public void onCameraImageCaptured(File imageFile) {
        // A null file leaves the activity open with nothing returned.
        if (imageFile != null) {
            Intent data = new Intent();
            // The current time is passed as the third Image argument.
            Image image = new Image(imageFile.getAbsolutePath(), imageFile.getName(), System.currentTimeMillis());
            selectedImages.add(image);
            data.putParcelableArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onVideoCaptured(File videoFile) {
        if (videoFile != null) {
            String filename = videoFile.getAbsolutePath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filename);
            // The duration comes back as a string of milliseconds, or null when the file has none.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // release() declares IOException from API 29 on.
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
            // A null duration becomes 0; a non-numeric string would throw NumberFormatException.
            int videoDuration = (null == duration) ? 0 : Integer.valueOf(duration);
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    filename,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            // The thumbnail goes into the external cache directory, named with the current
            // millisecond time so that repeated captures get separate files.
            File file = new File(this.getExternalCacheDir(), "Thumbnail_" + System.currentTimeMillis() + ".jpg");
            String thumbPath = file.getPath();
            BitmapUtils.saveBitmap(bitmap, thumbPath);
            // The width is not read here, so it stays 0.
            selectedVideos.add(new Video(filename, videoFile.getName(), videoDuration, thumbPath, 0));
            Intent data = new Intent();
            data.putParcelableArrayListExtra("select_result", selectedVideos);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向动画
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onSingleVideoSelected(Video video) {
        Intent data = new Intent();
        selectedVideos.add(video);
        data.putParcelableArrayListExtra("select_result", selectedVideos);
        setResult(RESULT_OK, data);
        finish();
    }
}
