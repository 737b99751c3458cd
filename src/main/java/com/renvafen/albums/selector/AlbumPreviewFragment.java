/*
 * Shows the chosen media in a swipeable full-size pager with a horizontal thumbnail strip below
 * it. Both views are backed by the same list, passed in the arguments under "select_result".
 * Swiping the pager or tapping a thumbnail updates one shared selected index, redraws the strip's
 * check marks and moves the other view to the same position. Views are looked up in initView,
 * while adapters are attached later in onLazyInitView using the list read there. Back pops the
 * fragment, done hands control to the host's listener, and tapping a video page starts an external
 * player.
 */
package com.renvafen.albums.selector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter;
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter;
import com.renvafen.adapter.recyclerview.base.ItemViewHolder;
import com.renvafen.albums.R;
import com.renvafen.albums.selector.bean.Album;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.utils.UiUtils;

import java.util.List;

public class AlbumPreviewFragment extends BaseFragment {
    /**
     * Index of the page on screen. It starts at 0 to match the pager's first page, and the strip
     * marks only this position as checked.
     */
    private int selectedIndex = 0;
    private AlbumSelectorListener selectListener;
    private ViewPager viewPager;
    private RecyclerView selectedList;
    private ThumbAdapter thumbAdapter;
    private TextView doneText;
    private List<Album> albums;

    public static BaseFragment newInstance(Bundle bundle) {
        AlbumPreviewFragment fragment = new AlbumPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_albums_preview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleBarColor(R.color.title_bar_color);
        // The host activity must implement the listener; any other host makes this cast fail.
        selectListener = (AlbumSelectorListener) activity;
        ImageView backImage = (ImageView) rootView.findViewById(R.id.iv_title_back);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_album_preview);
        selectedList = (RecyclerView) rootView.findViewById(R.id.rv_album_selected);
        doneText = (TextView) rootView.findViewById(R.id.tv_select_done);

        albums = getArguments().getParcelableArrayList("select_result");

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) selectListener.onDone();
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The label shows how many items were received, e.g. three items give 完成(3). With no list
        // it reads 0 and neither the pager nor the strip gets an adapter.
        int size = albums != null ? albums.size() : 0;
        doneText.setText(String.format("完成(%1$s)", size));
        if (albums != null) {
            PreviewPagerAdapter adapter = new PreviewPagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Keeps the strip in step with a swipe: record the page, redraw the check
                    // marks, then scroll the strip so the new thumbnail comes into view.
                    selectedIndex = position;
                    thumbAdapter.notifyDataSetChanged();
                    selectedList.smoothScrollToPosition(position);
                }
            });

            initThumbnails(albums);
        }
    }

    /**
     * Builds the horizontal strip only once; a later call with an adapter already present just
     * refreshes it.
     */
    private void initThumbnails(List<Album> albums) {
        if (thumbAdapter == null) {
            thumbAdapter = new ThumbAdapter(context, albums, R.layout.list_item_album_selected);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedList.setLayoutManager(manager);
            selectedList.setAdapter(thumbAdapter);
            thumbAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the thumbnail already shown does nothing. Otherwise moving the pager
                    // also fires onPageSelected, which repeats the index update and redraw and
                    // scrolls the strip.
                    if (selectedIndex == position) return;
                    selectedIndex = position;
                    thumbAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position);
                }
            });
        } else {
            thumbAdapter.notifyDataSetChanged();
        }
    }

    private class ThumbAdapter extends CommonRecyclerAdapter<Album> {
        ThumbAdapter(Context context, List<Album> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ItemViewHolder holder, Album album, int position) {
            holder.loadImage(R.id.iv_album_thumb,
                    album.path, -1);
            // Only the thumbnail at selectedIndex is checked. The video marker is checked for
            // mediaType 2, the same value the pager uses to pick its video layout.
            holder.setChecked(R.id.iv_album_check, selectedIndex == position);
            holder.setChecked(R.id.iv_video_check, album.mediaType == 2);
        }
    }

    /**
     * Builds pages on demand from albums. Each page object is the inflated view itself, which is
     * why isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return albums.size();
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
            final Album album = albums.get(position);
            View view;
            if (album.mediaType == 2) {
                view = UiUtils.inflateView(context, R.layout.list_item_preview_video);
            } else {
                view = UiUtils.inflateView(context, R.layout.list_item_preview_image);
            }
            // mediaType 2 gets the video layout, whose thumbnail starts playback on tap; every
            // other value gets the plain image layout.
            if (album.mediaType == 2) {
                ImageView previewImage = (ImageView) view.findViewById(R.id.iv_video_thumb);
                UiUtils.loadImageNoCache(context, previewImage, album.path, -1);
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo(album.path);
                    }
                });
            } else {
                ImageView previewImage = (ImageView) view.findViewById(R.id.iv_preview_image);
                UiUtils.loadImageNoCache(context, previewImage, album.path, -1);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * Sends the path under "video_path" in an implicit intent with a custom action, so whichever
     * activity declares that action plays it.
     */
    private void playVideo(String path) {
        Intent intent = new Intent("com.renvafen.videoplayer.action.VIEW");
        intent.putExtra("video_path", path);
        startActivity(intent);
    }
}
