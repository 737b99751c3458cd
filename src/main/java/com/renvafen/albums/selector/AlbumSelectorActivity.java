/*
 * Hosts the album selection flow. It reads the caller's options from its launch intent, passes
 * them to the root selector fragment, and collects picks through listener callbacks from its
 * fragments. The picks live in one list that the select and deselect callbacks edit. Done, single
 * select and the two capture callbacks each finish the activity with RESULT_OK and that list under
 * "select_result".
 */
package com.renvafen.albums.selector;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.renvafen.albums.R;
import com.renvafen.albums.selector.bean.Album;
import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.utils.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册选取
 */
public class AlbumSelectorActivity extends BaseActivity
        implements AlbumSelectorListener {
    /**
     * Shared by every callback; each finishing callback sends this same list back to the caller.
     */
    private ArrayList<Album> selectedAlbums = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_albums_selector;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarUtil.setTranslucentStatus(this);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this, true);
        Intent intent = getIntent();
        // Defaults used when the caller omits an extra: type 0, count 9, mode 1, camera shown,
        // snapchat hidden.
        int selectType = intent.getIntExtra("select_type",
                0);
        int selectCount = intent.getIntExtra("select_count",
                9);
        int selectMode = intent.getIntExtra("select_mode",
                1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        boolean showSnapchat = intent.getBooleanExtra("show_snapchat",
                false);

        // On recreation the framework restores the fragment itself, so the root is loaded only on
        // first creation to avoid adding a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("select_type", selectType);
            bundle.putInt("select_count", selectCount);
            bundle.putInt("select_mode", selectMode);
            bundle.putBoolean("show_camera", showCamera);
            bundle.putBoolean("show_snapchat", showSnapchat);
            loadRootFragment(R.id.fl_content, AlbumSelectorFragment.newInstance(bundle));
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onAlbumSelected(Album album) {
        // Uses contains, so an album equal to one already picked, as Album defines equality, is
        // added only once.
        if (!selectedAlbums.contains(album)) {
            selectedAlbums.add(album);
        }
    }

    @Override
    public void onAlbumDeselected(Album album) {
        if (selectedAlbums.contains(album))
            selectedAlbums.remove(album);
    }

    @Override
    public void onSingleSelected(Album album) {
        Intent intent = new Intent();
        // Unlike onAlbumSelected this does not check for duplicates; the album is appended even if it
        // is already in the list.
        selectedAlbums.add(album);
        intent.putParcelableArrayListExtra("select_result", selectedAlbums);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDone() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("select_result", selectedAlbums);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onImageCaptured(File file) {
        // A null file leaves the activity open and returns nothing. The capture is appended after
        // any earlier picks, stamped with the current time, duration 0 and mediaType 1.
        if (file != null) {
            Intent intent = new Intent();
            selectedAlbums.add(new Album(file.getAbsolutePath(),
                    file.getName(), System.currentTimeMillis(),
                    0, 1));
            intent.putParcelableArrayListExtra("select_result", selectedAlbums);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onVideoCaptured(File file) {
        if (file != null) {
            Intent intent;
            String filePath = file.getAbsolutePath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // release() declares IOException from API 29 on.
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
            // The duration metadata is a string of milliseconds, or null when the file lacks it,
            // in which case 0 is used.
            int duration = data == null ? 0 : Integer.valueOf(data);
            // Stored with mediaType 2, the value the preview treats as video, and appended after
            // any earlier picks.
            selectedAlbums.add(new Album(filePath,
                    file.getName(), System.currentTimeMillis(),
                    duration, 2));
            intent = new Intent();
            intent.putParcelableArrayListExtra("select_result", selectedAlbums);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
