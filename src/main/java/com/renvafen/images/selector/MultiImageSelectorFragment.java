/*
 * Queries MediaStore once in viewCreate into items, newest first, with a null entry at position 0
 * standing for the camera cell when show_camera is set. Each grid tap goes through onItemTap,
 * which starts a capture, reports a single pick, or toggles the item in selectedImages or
 * selectedVideos and its selected flag. It then refreshes the grid and the done label. GridAdapter
 * reads items and both selection lists on every redraw, so they must change before
 * notifyDataSetChanged. The host activity must implement SelectionCallback, and capture results
 * come back through onActivityResult.
 */
package com.renvafen.images.selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvafen.albums.selector.util.MediaFileUtils;
import com.renvafen.albums.selector.util.TimeFormat;
import com.renvafen.base.R;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images (select_type 0) or videos (1), newest first, after a camera cell
 * when show_camera. In single mode (select_count_mode 0) a tap picks the item; otherwise taps
 * toggle up to max_select_count items, preview opens MultiImagePreviewFragment with them and done
 * confirms. Every choice goes to the host activity's SelectionCallback.
 */
public class MultiImageSelectorFragment extends BaseFragment {
    /**
     * Only 1 selects videos; every other value, including the default 0, takes the image branch in
     * each check, while onConfirm passes the raw value on.
     */
    private int selectType;
    /**
     * Applies only in multi mode: a tap on an unselected item when the list already holds this
     * many is ignored without notice.
     */
    private int maxSelectCount;
    /**
     * 0 is single mode; any other value, default 1, is multi mode with preview, done button and
     * check marks.
     */
    private int selectCountMode;
    private boolean showCamera;
    /**
     * Mixed list with null for the camera cell, then Image or Video objects of one kind; its
     * positions are the grid's positions.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Kept in tap order, which gives the number drawn on each selected image's check mark.
     */
    private final ArrayList<Image> selectedImages = new ArrayList<>();
    private final ArrayList<Video> selectedVideos = new ArrayList<>();
    private GridAdapter adapter;
    private TextView doneText;
    /**
     * The host activity cast in viewCreate; a host that does not implement SelectionCallback fails
     * there with a ClassCastException.
     */
    private SelectionCallback callback;

    public static BaseFragment newInstance(Bundle bundle) {
        MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_image_selector;
    }

    @Override
    public void viewCreate(Bundle savedInstanceState) {
        callback = (SelectionCallback) activity;
        Bundle bundle = getArguments();
        // Missing keys fall back to images, at most 9, multi mode and a camera cell; the arguments
        // are read without a null check, so the fragment must be made through newInstance with a
        // bundle.
        selectType = bundle.getInt("select_type", 0);
        maxSelectCount = bundle.getInt("max_select_count", 9);
        selectCountMode = bundle.getInt("select_count_mode", 1);
        showCamera = bundle.getBoolean("show_camera", true);

        rootView.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity rather than popping this fragment, so the back arrow
                // leaves the whole picker.
                activity.finish();
            }
        });
        doneText = rootView.findViewById(R.id.tv_multi_done);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the type, because the host already heard each choice through
                // onImageSelected or onVideoSelected.
                callback.onConfirm(selectType);
            }
        });
        View previewText = rootView.findViewById(R.id.tv_multi_preview);
        previewText.setVisibility(selectCountMode == 0 ? View.GONE : View.VISIBLE);
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages.isEmpty() && selectedVideos.isEmpty()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("select_type", selectType);
                // Passes a new list copied from the current selection of the active type, not the
                // selection field itself.
                args.putParcelableArrayList("select_result",
                        selectType == 1 ? new ArrayList<>(selectedVideos) : new ArrayList<>(selectedImages));
                start(MultiImagePreviewFragment.newInstance(args));
            }
        });
        // Done and preview are hidden in single mode, where a tap completes the choice at once.
        doneText.setVisibility(selectCountMode == 0 ? View.GONE : View.VISIBLE);

        // The null placeholder must be added before the media so the camera cell is position 0 in
        // both items and the adapter.
        if (showCamera) {
            items.add(null);
        }
        // The whole media query runs here, synchronously, before the grid gets its adapter.
        items.addAll(selectType == 1 ? queryVideos() : queryImages());
        adapter = new GridAdapter();
        GridView grid = rootView.findViewById(R.id.gv_multi_image);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index items directly because the adapter serves items in the same
                // order.
                onItemTap(items.get(position));
            }
        });
        // Sets the initial label and disabled state for an empty selection.
        updateDoneText();
    }

    private void onItemTap(Object item) {
        // The camera cell starts a video or photo capture by select type; the result arrives in
        // onActivityResult.
        if (item == null) {
            if (selectType == 1) {
                takeVideo();
            } else {
                takePhoto();
            }
        } else if (item instanceof Image) {
            Image image = (Image) item;
            if (selectCountMode == 0) {
                callback.onSingleImageSelected(image);
            } else if (selectedImages.contains(image)) {
                selectedImages.remove(image);
                // The bean's flag is kept in step with the list, although the adapter itself
                // checks the list, not the flag.
                image.selected = false;
                callback.onImageDeselected(image);
            } else if (selectedImages.size() < maxSelectCount) {
                selectedImages.add(image);
                image.selected = true;
                callback.onImageSelected(image);
            }
        } else {
            Video video = (Video) item;
            if (selectCountMode == 0) {
                callback.onSingleVideoSelected(video);
            } else if (selectedVideos.contains(video)) {
                selectedVideos.remove(video);
                video.selected = false;
                callback.onVideoDeselected(video);
            } else if (selectedVideos.size() < maxSelectCount) {
                selectedVideos.add(video);
                video.selected = true;
                callback.onVideoSelected(video);
            }
        }
        // Every cell is redrawn because removing one image renumbers the later picks: picks A, B
        // and C show 1, 2 and 3, and after A is removed B shows 1 and C shows 2.
        adapter.notifyDataSetChanged();
        updateDoneText();
    }

    private void updateDoneText() {
        // Counts only the list of the current type. For example, 3 images out of a cap of 9 gives
        // the label with (3/9) appended, and none disables the button and shows the plain label.
        int count = selectType == 1 ? selectedVideos.size() : selectedImages.size();
        doneText.setEnabled(count > 0);
        doneText.setText(count > 0 ? String.format("完成(%1$s/%2$s)", count, maxSelectCount) : "完成");
    }

    private List<Image> queryImages() {
        List<Image> images = new ArrayList<>();
        // The projection order fixes the cursor indices read below: 0 path, 1 display name, 2 date
        // added.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // Try-with-resources closes the cursor. Any exception is printed, and the rows read before
        // it are still returned.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor from the resolver leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                images.add(new Image(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    private List<Video> queryVideos() {
        List<Video> videos = new ArrayList<>();
        // Indices read below are 0 path, 1 display name, 2 duration and 3 width; DATE_ADDED serves
        // only the ordering.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The path fills two of the Video constructor's arguments.
                videos.add(new Video(path, cursor.getString(1), cursor.getLong(2), path, cursor.getInt(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the capture result, as in the album selector.
        if (requestCode == 2) {
            // Only a successful result with an existing capture file is reported, and the select
            // type picks the callback.
            if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
                if (selectType == 1) {
                    callback.onVideoCaptured(cameraFile);
                } else {
                    callback.onCameraImageCaptured(cameraFile);
                }
            } else {
                // Any other outcome deletes the capture file through MediaFileUtils.
                MediaFileUtils.deleteFile(cameraFile);
            }
        }
    }

    /**
     * Holds no state of its own and reads the fragment's lists on every call, so
     * notifyDataSetChanged always shows the current selection.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera layout and the media layout from being recycled into
            // each other, which the convertView reuse below depends on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            if (item == null) {
                // The camera cell has no per-item content, so a recycled view is returned
                // unchanged.
                return convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.list_item_camera, parent, false);
            }
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.list_item_album, parent, false);
            ImageView thumb = view.findViewById(R.id.iv_album_thumb);
            TextView check = view.findViewById(R.id.tv_album_check);
            TextView duration = view.findViewById(R.id.tv_video_duration);
            // The snapchat marker is always hidden in this grid.
            view.findViewById(R.id.iv_album_snapchat).setVisibility(View.GONE);
            boolean selected;
            String path;
            if (item instanceof Image) {
                path = ((Image) item).path;
                selected = selectedImages.contains(item);
                // A selected image shows its 1-based pick order, so the second image tapped shows
                // 2; videos show no number.
                check.setText(selected ? String.valueOf(selectedImages.indexOf(item) + 1) : null);
                check.setBackgroundResource(R.drawable.album_check_selector2);
                duration.setVisibility(View.GONE);
            } else {
                Video video = (Video) item;
                path = video.path;
                selected = selectedVideos.contains(item);
                check.setText(null);
                check.setBackgroundResource(R.drawable.album_check_selector);
                duration.setVisibility(View.VISIBLE);
                // The duration is cast to int before TimeFormat formats it.
                duration.setText(TimeFormat.formatDuration((int) video.duration));
            }
            // Check marks are hidden in single mode, where nothing stays selected.
            check.setVisibility(selectCountMode == 0 ? View.GONE : View.VISIBLE);
            check.setSelected(selected);
            // Glide loads each thumbnail from the file path, centre-cropped, with a placeholder
            // while it loads.
            Glide.with(context).load(path).placeholder(R.drawable.default_image_place).centerCrop().into(thumb);
            return view;
        }
    }

    /**
     * What the host activity hears from the selector and its preview.
     */
    public interface SelectionCallback {
        void onSingleImageSelected(Image image);

        void onImageSelected(Image image);

        void onImageDeselected(Image image);

        void onVideoSelected(Video video);

        void onVideoDeselected(Video video);

        /**
         * type is the selector's select_type, so 1 means videos.
         */
        void onConfirm(int type);

        void onCameraImageCaptured(File imageFile);

        void onVideoCaptured(File videoFile);

        void onSingleVideoSelected(Video video);
    }
}
