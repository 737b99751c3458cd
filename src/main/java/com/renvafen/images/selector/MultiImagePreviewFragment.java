/*
 * Shows the chosen images or videos from the arguments Bundle in a swipeable pager, with a
 * horizontal thumbnail strip below it, and hands the done tap back to the hosting activity.
 * viewCreate reads the arguments into one of two lists. onEnterAnimationEnd then builds the
 * matching pager adapter and one PreviewItem per entry, and feeds those items to the strip. The
 * pager and the strip stay in step through currentIndex and each item's selected flag: a swipe or
 * a thumbnail tap clears the flag at the old index, sets it at the new one and redraws the strip.
 */
package com.renvafen.images.selector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.RecyclerViewListeners;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.renvafen.base.R;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.Video;
import com.renvafen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiImagePreviewFragment extends BaseFragment {

    /**
     * A value of 1 means videos and any other value means images; it is passed unchanged to
     * onConfirm.
     */
    private int selectType;
    private TextView doneText;
    private ViewPager viewPager;
    private RecyclerView thumbnailList;

    private List<Image> images;
    private List<Video> videos;
    /**
     * Holds one entry per pager page, in the same order; the entry at currentIndex is the one
     * drawn as selected.
     */
    private List<PreviewItem> previewItems = new ArrayList<>();
    private int currentIndex = 0;
    private PreviewThumbAdapter thumbnailAdapter;
    private MultiImageSelectorFragment.SelectionCallback selectionCallback;

    public static BaseFragment newInstance(Bundle bundle) {
        MultiImagePreviewFragment fragment = new MultiImagePreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the video file to an outside player app through ACTION_VIEW.
     */
    private void openVideo(String filename) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File imageFile = new File(filename);
        // From Android 7.0 on, the file has to be shared through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A plain file Uri given to another app throws FileUriExposedException here. The
            // authority must match a provider declared in the manifest whose paths cover this
            // file, or getUriForFile throws IllegalArgumentException.
            Uri videoUri = FileProvider.getUriForFile(activity, "com.garlavo.liudao.fileProvider", imageFile);
            // Without this grant the receiving player cannot read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            intent.setDataAndType(videoUri, "video/*");
        } else {
            // Below Android 7.0 other apps accept a raw file Uri.
            Uri videoUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            intent.setDataAndType(videoUri, "video/*");
        }
        startActivity(intent);
    }

    /**
     * Builds the strip, its layout and its click handling only on the first call; later calls just
     * redraw it from the current selected flags.
     */
    private void setupThumbnailList(List<PreviewItem> previewItems) {
        if (thumbnailAdapter == null) {
            thumbnailAdapter = new PreviewThumbAdapter(context, previewItems, R.layout.list_item_preview_media);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbnailList.setLayoutManager(layoutManager);
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailAdapter.setOnItemClickListener(new RecyclerViewListeners.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the thumbnail that is already shown does nothing.
                    if (currentIndex == position) return;
                    MultiImagePreviewFragment.this.previewItems.get(currentIndex).selected = false;
                    thumbnailAdapter.getItem(position).selected = true;
                    thumbnailAdapter.notifyDataSetChanged();
                    // This also fires the pager listener set in onEnterAnimationEnd. That listener
                    // repeats the flag swap while currentIndex still holds the old index, so the
                    // end state is the same.
                    viewPager.setCurrentItem(position);
                    currentIndex = position;
                }
            });
        } else {
            thumbnailAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_image_preview;
    }

    @Override
    public void viewCreate(Bundle savedInstanceState) {
        setStatusBarColor(R.color.title_bar_color);
        // The hosting activity must implement SelectionCallback, or this cast throws
        // ClassCastException.
        selectionCallback = (MultiImageSelectorFragment.SelectionCallback) activity;
        ImageView back = rootView.findViewById(R.id.iv_title_back);
        viewPager = rootView.findViewById(R.id.vp_multi_preview);
        thumbnailList = rootView.findViewById(R.id.rv_multi_preview);
        doneText = rootView.findViewById(R.id.tv_multi_done);

        // getArguments is non-null only when the fragment was made through newInstance. A missing
        // list key leaves the matching field null, which onEnterAnimationEnd treats as nothing to
        // show.
        Bundle bundle = getArguments();
        selectType = bundle.getInt("select_type");
        if (selectType == 1) {
            videos = bundle.getParcelableArrayList("select_result");
        } else {
            images = bundle.getParcelableArrayList("select_result");
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is left to the activity; in MultiImageSelectorActivity it returns
                // the collected selection and finishes.
                if (selectionCallback != null)
                    selectionCallback.onConfirm(selectType);
            }
        });
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // viewCreate sets at most one of the two lists, so count is that list's size; for example,
        // 4 videos give the label 完成(4). With neither list set, count stays 0.
        int count = 0;
        if (images != null) {
            count = images.size();
        } else if (videos != null) {
            count = videos.size();
        } else {
            count = 0;
        }
        doneText.setText(String.format("完成(%1$s)", count));
        if (selectType == 1) {
            if (videos != null) {
                VideoPagerAdapter videoPager = new VideoPagerAdapter();
                viewPager.setAdapter(videoPager);
                for (Video video : videos) {
                    PreviewItem previewItem = new PreviewItem();
                    previewItem.mediaType = 2;
                    previewItem.path = video.thumbnailPath;
                    // Only the first item starts selected, which matches currentIndex 0; three
                    // items get the flags true, false, false.
                    previewItem.selected = previewItems.isEmpty();
                    previewItems.add(previewItem);
                }
            }
        } else {
            if (images != null) {
                ImagePagerAdapter imagePager = new ImagePagerAdapter();
                viewPager.setAdapter(imagePager);
                for (Image image : images) {
                    PreviewItem previewItem = new PreviewItem();
                    previewItem.mediaType = 1;
                    previewItem.path = image.path;
                    previewItem.selected = previewItems.isEmpty();
                    previewItems.add(previewItem);
                }
            }
        }
        setupThumbnailList(previewItems);
        // Moves the selected flag from currentIndex to the new page and scrolls the strip so that
        // page's thumbnail comes into view.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                previewItems.get(currentIndex).selected = false;
                previewItems.get(position).selected = true;
                thumbnailAdapter.notifyDataSetChanged();
                thumbnailList.smoothScrollToPosition(position);
                currentIndex = position;
            }
        });
    }

    /**
     * getCount reads images, so this adapter is installed only when that list is non-null. Each
     * page's root view doubles as its key object, which is why isViewFromObject compares identity
     * and destroyItem removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = ToastUtils.inflate(context, R.layout.list_item_preview_image);
            ImageView imageView = itemView.findViewById(R.id.iv_preview_image);
            Image image = images.get(position);
            ToastUtils.displayImage(context, imageView, image.path, -1);
            container.addView(itemView);
            return itemView;
        }
    }

    /**
     * Uses the same paging scheme as ImagePagerAdapter, but each page shows a video thumbnail, and
     * tapping it plays the file at video.path through openVideo.
     */
    private class VideoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = ToastUtils.inflate(context, R.layout.list_item_preview_video);
            ImageView imageView = itemView.findViewById(R.id.iv_video_thumb);
            // Declared final so the click listener below can capture it.
            final Video video = videos.get(position);
            ToastUtils.displayImage(context, imageView, video.thumbnailPath, -1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(video.path);
                }
            });
            container.addView(itemView);
            return itemView;
        }
    }

    /**
     * Draws a thumbnail plus a check mark driven by the item's selected flag, so
     * notifyDataSetChanged is enough to move the highlight.
     */
    private class PreviewThumbAdapter extends CommonAdapter<PreviewItem> {

        PreviewThumbAdapter(Context context, List<PreviewItem> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void bindThumbnail(ViewHolder holder, PreviewItem data, int position) {
            holder.setImage(R.id.iv_preview_image, data.path, -1);
            holder.setChecked(R.id.iv_preview_check, data.selected);
        }
    }

    /**
     * mediaType is 1 for an image and 2 for a video; path points at the image itself or at the
     * video's thumbnail.
     */
    private static class PreviewItem {
        public int mediaType;
        public String path;
        public boolean selected;
    }
}
