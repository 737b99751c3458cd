/*
 * Lets the user pick images, videos or both from the device media store and reports each pick to
 * the hosting activity through AlbumSelectorListener. viewCreate reads the arguments, binds the
 * views and calls setupViews, which wires the clicks, builds the grid adapter and starts
 * loadAlbumData. That load queries the media store on a computation thread, builds an "all" folder
 * plus one folder per parent directory in the shared folders list, and hands the result to both
 * adapters on the main thread. Tapping the category label opens a popup of folders, and picking
 * one swaps the grid contents. Grid taps come back through onItemAction, which applies the count
 * and media-type limits in multi-select mode.
 */
package com.renvafen.albums.selector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvafen.albums.R;
import com.renvafen.albums.selector.adapter.AlbumAdapter;
import com.renvafen.albums.selector.adapter.FolderAdapter;
import com.renvafen.albums.selector.bean.Album;
import com.renvafen.albums.selector.bean.AlbumFolder;
import com.renvafen.albums.selector.util.MediaFileUtils;
import com.renvafen.albums.selector.util.TimeFormat;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumSelectorFragment extends BaseFragment implements AlbumAdapter.AlbumClickListener {

    /**
     * Columns are read by position: queryImages takes path, name and date from indexes 0, 1 and 2,
     * and index 2 also names the sort column.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };

    /**
     * queryVideos reads these by position: 3 is duration (filtered and read), 5 is the MIME type
     * in the selection, and 2 is the date used for sorting.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE
    };

    /**
     * Taken from the "select_type" argument: 0 loads images only, 1 videos only, 2 both mixed; it
     * picks the queries, the label text and whether the camera records video.
     */
    public int selectType;
    /**
     * Taken from "select_mode": 1 turns on check marks and the multi-select limits in
     * onItemAction, and 0 reports each tap as a single selection.
     */
    public int selectMode;

    /**
     * Upper bound for multi-select; with a value of 0 every pick is refused, because the first
     * check compares it with the starting count of 0.
     */
    private int selectCount;
    private boolean showCamera;
    private boolean showSnapchat;

    private ImageView backButton;
    private TextView timelineArea;
    private TextView categoryText;
    private TextView previewText;
    private TextView doneText;
    private GridView gridAlbum;
    private AlbumAdapter gridAdapter;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopup;
    /**
     * Per-directory folders are appended in first-seen order during the queries, then the combined
     * folder is inserted at index 0.
     */
    private List<AlbumFolder> folders = new ArrayList<>();
    /**
     * Kept so onDestroyView can dispose the load and stop its result from reaching views that no
     * longer exist.
     */
    private Disposable disposable;

    /**
     * Set by casting the host activity in viewCreate, so the activity must implement the interface
     * or that cast throws ClassCastException.
     */
    private AlbumSelectorListener listener;

    private void bindViews() {
        backButton = rootView.findViewById(R.id.iv_title_back);
        timelineArea = rootView.findViewById(R.id.tv_timeline_area);
        categoryText = rootView.findViewById(R.id.tv_album_category);
        previewText = rootView.findViewById(R.id.tv_album_preview);
        gridAlbum = rootView.findViewById(R.id.gv_album);
        doneText = rootView.findViewById(R.id.tv_select_done);
    }

    private void setupViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
        // Uses the same string choice as the default folder name in loadAlbumData, so the label
        // matches the popup's first entry.
        categoryText.setText(selectType == 0 ? R.string.all_images :
                (selectType == 1 ? R.string.all_videos : R.string.all_albums));
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to list until loading has added at least the default folder.
                if (folders.isEmpty()) {
                    return;
                }
                // Built lazily on the first open, when folderAdapter already exists.
                if (folderPopup == null) {
                    initFolderPopup();
                }
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    // getListView may be null before show, so the scroll to the chosen folder
                    // comes after show and checks for null.
                    int index = folderAdapter.getSelectedPosition();
                    ListView listView = folderPopup.getListView();
                    if (listView != null) {
                        listView.setSelection(index);
                    }
                }
                // Tracks the popup's open state on the label; the dismiss listener resets it to
                // false when the popup closes any other way.
                categoryText.setSelected(!categoryText.isSelected());
            }
        });
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Album> albums = gridAdapter.getSelectedAlbums();
                Bundle args = new Bundle();
                // The cast requires the adapter's selection to be an ArrayList of Parcelable
                // albums.
                args.putParcelableArrayList("select_result", (ArrayList<? extends Parcelable>) albums);
                start(AlbumPreviewFragment.newInstance(args));
            }
        });
        gridAdapter = new AlbumAdapter(context);
        // The camera cell is shown here for the default view; the popup click keeps it only for
        // the folder at position 0.
        gridAdapter.setHasCamera(showCamera);
        gridAdapter.setShowBadge(showSnapchat);
        gridAdapter.setShowCheck(selectMode == 1);
        // Starts enabled; onItemAction turns it off once the next pick would reach the limit or a
        // video is chosen.
        gridAdapter.setMultiSelect(true);
        gridAlbum.setAdapter(gridAdapter);
        gridAdapter.setListener(this);
        gridAlbum.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The date overlay appears only during a fling and hides when scrolling stops; a
                // touch scroll leaves its visibility unchanged.
                if (scrollState == SCROLL_STATE_IDLE) {
                    timelineArea.setVisibility(View.GONE);
                } else if (scrollState == SCROLL_STATE_FLING) {
                    timelineArea.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (timelineArea.getVisibility() == View.VISIBLE) {
                    // Uses the item after the first visible one, clamped to the last: with 10
                    // items and firstVisibleItem 3 the index is 4, and with firstVisibleItem 9 it
                    // is 9.
                    int index = firstVisibleItem+1 == view.getAdapter().getCount() ? view.getAdapter().getCount() - 1: firstVisibleItem+1;
                    // The cast requires every adapter item to be an Album.
                    Album album = (Album) view.getAdapter().getItem(index);
                    if (album != null) {
                        timelineArea.setText(TimeFormat.formatDate(album.dateAdded));
                    }
                }
            }
        });
        folderAdapter = new FolderAdapter(context);
        // Loading starts only after both adapters exist, since the subscriber pushes the result
        // into both.
        loadAlbumData();
    }

    private void loadAlbumData() {
        // The queries append to this list, so clearing it first keeps a reload from doubling every
        // folder.
        folders.clear();
        disposable = Observable.create(new ObservableOnSubscribe<List<Album>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Album>> emitter) {
                List<Album> albums = new ArrayList<>();
                // Each query returns null when it finds nothing or fails, so the null checks leave
                // the list empty rather than failing.
                if (selectType == 0) {
                    List<Album> images = queryImages();
                    if (images != null) {
                        albums.addAll(images);
                    }
                } else if (selectType == 1) {
                    List<Album> videos = queryVideos();
                    if (videos != null) {
                        albums.addAll(videos);
                    }
                } else if (selectType == 2) {
                    List<Album> images = queryImages();
                    if (images != null) {
                        albums.addAll(images);
                    }
                    List<Album> videos = queryVideos();
                    if (videos != null) {
                        albums.addAll(videos);
                    }
                    // newest first
                    Collections.sort(albums, new Comparator<Album>() {
                        @Override
                        public int compare(Album albumA, Album albumB) {
                            // Orders by descending dateAdded; Collections.sort is stable, so at
                            // equal dates the images, added first, stay ahead of the videos.
                            int ret = 0;
                            if (albumA.dateAdded < albumB.dateAdded) {
                                ret = 1;
                            } else if (albumA.dateAdded > albumB.dateAdded) {
                                ret = -1;
                            }
                            return ret;
                        }
                    });
                }
                // Inserted at index 0 after the queries have appended the directory folders, so
                // position 0 in the popup always means the combined folder.
                AlbumFolder defaultFolder = new AlbumFolder();
                defaultFolder.name = getString(selectType == 0 ?
                        R.string.all_images : (selectType == 1 ?
                        R.string.all_videos : R.string.all_albums));
                defaultFolder.albums = albums;
                folders.add(0, defaultFolder);
                emitter.onNext(albums);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Album>>() {
                    @Override
                    public void accept(List<Album> albums) {
                        // Runs on the main thread; the folder adapter gets the same shared list
                        // the background work filled.
                        if (gridAdapter != null) {
                            gridAdapter.setAlbums(albums);
                        }
                        if (folderAdapter != null) {
                            folderAdapter.setFolders(folders);
                        }
                    }
                });
    }

    /**
     * Arguments read in viewCreate: "select_type", "select_count", "select_mode", "show_camera"
     * (default true) and "show_snapchat" (default false).
     */
    public static BaseFragment newInstance(Bundle args) {
        AlbumSelectorFragment fragment = new AlbumSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initFolderPopup() {
        folderPopup = new ListPopupWindow(context);
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopup.setAdapter(folderAdapter);
        // The popup spans the full screen width and half its height, anchored to the category
        // label.
        folderPopup.setContentWidth(ScreenUtils.getScreenWidth(context));
        folderPopup.setWidth(ScreenUtils.getScreenWidth(context));
        folderPopup.setHeight(ScreenUtils.getScreenHeight(context) / 2);
        folderPopup.setAnchorView(categoryText);
        folderPopup.setModal(true);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first lets the dismiss listener clear the label state before the grid
                // is refilled.
                folderPopup.dismiss();
                AlbumFolder folder = folderAdapter.getFolder(position);
                gridAdapter.setMultiSelect(true);
                // Keeps the camera cell only when the combined folder at position 0 is chosen and
                // the camera is enabled.
                gridAdapter.setHasCamera(showCamera && position == 0);
                gridAdapter.setAlbums(folder.albums);
                categoryText.setText(folder.name);
                folderAdapter.setSelectedPosition(position);
                // Returns to the top so the newly shown folder starts at its first item.
                gridAlbum.smoothScrollToPosition(0);
            }
        });
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryText.setSelected(false);
            }
        });
    }

    /**
     * Returns null, not an empty list, when the cursor is null or empty or any exception is
     * thrown; as a side effect it adds image folders to folders.
     */
    private List<Album> queryImages() {
        List<Album> albums = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // Rows come newest first by date added, so each folder's list keeps that order too.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                albums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    // Rows without a path are skipped before an Album is built, so they appear in
                    // no folder.
                    if (TextUtils.isEmpty(mediaPath)) {
                        continue;
                    }
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dataAdded = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // Images pass -1 in the slot where videos pass their duration, and media type
                    // 1, which onItemAction compares against the video type 2.
                    Album album = new Album(mediaPath, displayName, dataAdded, -1, 1);
                    albums.add(album);
                    // Each media item with a parent directory is grouped under it. Matching relies on
                    // AlbumFolder equality; duplicates found through contains and indexOf add to
                    // the existing folder.
                    File parentFile = new File(mediaPath).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    AlbumFolder folder = new AlbumFolder();
                    folder.name = parentFile.getName();
                    folder.path = parentFile.getAbsolutePath();
                    if (folders.contains(folder)) {
                        folders.get(folders.indexOf(folder)).albums.add(album);
                    } else {
                        List<Album> imgs = new ArrayList<>();
                        imgs.add(album);
                        folder.albums = imgs;
                        folders.add(folder);
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // After a failure folders may already hold entries from rows read before the
            // exception.
            e.printStackTrace();
            albums = null;
        }
        return albums;
    }

    /**
     * Works like queryImages, but skips rows with an empty path or a duration of 0 or less, and
     * tags each album with media type 2.
     */
    private List<Album> queryVideos() {
        List<Album> albums = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // mp4 videos shorter than 300000 ms
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_PROJECTION, VIDEO_PROJECTION[5] + "=? and " +
                            VIDEO_PROJECTION[3] + " < ?", new String[]{"video/mp4", "300000"}, VIDEO_PROJECTION[2] + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                albums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]));
                    // Both conditions must hold: an item is skipped when its path is empty or its
                    // duration is not positive.
                    if (!TextUtils.isEmpty(mediaPath) && duration > 0) {
                        Album album = new Album(mediaPath, displayName, dateAdded, duration, 2);
                        albums.add(album);
                        File parentFile = new File(mediaPath).getParentFile();
                        AlbumFolder folder = new AlbumFolder();
                        folder.name = parentFile.getName();
                        folder.path = parentFile.getAbsolutePath();
                        if (folders.contains(folder)) {
                            folders.get(folders.indexOf(folder)).albums.add(album);
                        } else {
                            List<Album> imgs = new ArrayList<>();
                            imgs.add(album);
                            folder.albums = imgs;
                            folders.add(folder);
                        }
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            albums = null;
        }
        return albums;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled: on RESULT_OK an existing cameraFile goes to the listener
        // as a video when selectType is 1 and as an image otherwise, and any other result deletes
        // the file.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (cameraFile != null && cameraFile.exists()) {
                        if (listener != null) {
                            if (selectType == 1) {
                                listener.onVideoCaptured(cameraFile);
                            } else {
                                listener.onImageCaptured(cameraFile);
                            }
                        }
                    }
                } else {
                    MediaFileUtils.deleteFile(cameraFile);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops the pending load from touching the grid after the view is gone;
        // nulling it makes a second call a no-op.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onCameraClick() {
        // Only the video-only type records video; images and the mixed type both take a photo.
        if (selectType == 1) {
            takeVideo();
        } else {
            takePhoto();
        }
    }

    @Override
    public void onItemAction(int position, boolean silentState) {
        // In multi-select mode, tapping a selected album deselects it and tapping any other is
        // checked against the limits; silentState suppresses the deselect callback and is passed
        // on to updateSelection.
        Album album = gridAdapter.getAlbum(position);
        if (selectMode == 1) {
            List<Album> selectedAlbums = gridAdapter.getSelectedAlbums();
            boolean multiSelect;
            boolean selectState;
            if (selectedAlbums.contains(album)) {
                multiSelect = true;
                selectState = false;
                if (listener != null) {
                    if (!silentState) {
                        listener.onAlbumDeselected(album);
                    }
                }
            } else {
                int selectedCount = selectedAlbums.size();
                // In mixed mode every pick after the first must share the first pick's media type;
                // otherwise a toast is shown and nothing changes.
                if (selectType == 2 &&
                        selectedCount >= 1 && album.mediaType != selectedAlbums.get(0).mediaType) {
                    UiUtils.showToast(context, getString(R.string.msg_select_limit));
                    return;
                } else if (selectCount == selectedCount || (selectedCount >= 1 &&
                        selectedAlbums.get(0).mediaType == 2)) {
                    UiUtils.showToast(context, getString(R.string.msg_count_limit));
                    return;
                }
                // Example with selectCount 9: seven images selected and an image tapped gives 7 <
                // 8, so multi-select stays on; with eight selected, 8 < 8 fails and it turns off
                // after this ninth pick; a video always turns it off.
                multiSelect = selectedCount < selectCount - 1 && album.mediaType != 2;
                selectState = true;
                if (listener != null) {
                    listener.onAlbumSelected(album);
                }
            }
            gridAdapter.setMultiSelect(multiSelect);
            gridAdapter.updateSelection(album, selectState, silentState);
            int size = selectedAlbums.size();
            // The done button shows the selected count and is enabled only while something is
            // selected; preview follows the same rule.
            if (size > 0) {
                doneText.setEnabled(true);
                doneText.setText(String.format("完成(%1$s)", size));
            } else {
                doneText.setEnabled(false);
                doneText.setText(R.string.btn_done);
            }
            previewText.setEnabled(size > 0);
        } else if (selectMode == 0) {
            // Single mode keeps no selection state and reports the tapped album straight away.
            if (listener != null) {
                listener.onSingleSelected(album);
            }
        }
    }

    @Override
    public void viewCreate(Bundle savedInstanceState) {
        setStatusBarColor(R.color.title_bar_color);
        // The listener is set before setupViews so the click handlers find it ready.
        listener = (AlbumSelectorListener) activity;
        bindViews();
        // The arguments must be read before setupViews, which uses selectType, selectMode,
        // showCamera and showSnapchat to build the grid.
        selectType = getArguments().getInt("select_type");
        selectCount = getArguments().getInt("select_count");
        selectMode = getArguments().getInt("select_mode");
        showCamera = getArguments().getBoolean("show_camera", true);
        showSnapchat = getArguments().getBoolean("show_snapchat", false);
        setupViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_albums_selector;
    }
}
