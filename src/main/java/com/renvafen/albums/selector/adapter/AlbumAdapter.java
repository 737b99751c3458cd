/*
 * Feeds a list view with album cells, optionally preceded by a camera cell at position 0, and
 * keeps the list of albums the user has picked. Callers set the display flags through the setters
 * and load data with setAlbums. Cell taps reach AlbumClickListener as list positions, and the
 * caller is expected to pass them back into updateSelection, which changes the pick list and each
 * album's selected flag and then redraws. getView gives each album cell to a view holder, which
 * draws it from the album and from the adapter's pick list.
 */
package com.renvafen.albums.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.albums.selector.bean.Album;
import com.renvafen.albums.selector.util.TimeFormat;
import com.renvafen.common.R;
import com.renvafen.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Album> albums = new ArrayList<>();
    /**
     * Albums in the order they were picked; a checked cell shows its index here plus one, so the
     * first pick reads 1.
     */
    private List<Album> selectedAlbums = new ArrayList<>();
    private Context context;
    private AlbumClickListener listener;

    private boolean hasCamera;
    private boolean multiSelect;
    private boolean showCheck;
    private boolean showBadge;

    public AlbumAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The camera cell adds one row: 5 albums with the camera shown give a count of 6.
        return hasCamera ? albums.size() + 1 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 an album cell; both values must stay below
        // getViewTypeCount, which returns 2.
        return (hasCamera && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 0:
                convertView = inflater.inflate(R.layout.list_item_camera, parent, false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onCameraClick();
                    }
                });
                // A null tag marks this view as a camera cell, so the album branch inflates a new
                // layout instead of casting it to a holder when the list recycles it.
                convertView.setTag(null);
                break;

            case 1:
                AlbumViewHolder holder;
                // A recycled view without a holder tag, such as a camera cell, is replaced by a
                // fresh album layout.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.list_item_album, parent, false);
                    holder = new AlbumViewHolder(context, convertView, listener);
                } else {
                    holder = (AlbumViewHolder) convertView.getTag();
                }

                Album album = getAlbum(position);
                // An album is available when multi-select is on and either nothing is picked yet
                // or its mediaType is 1. For example, once one album is picked, a mediaType 2
                // album gets false, so its mask shows unless it is itself checked.
                holder.bind(album, position, showCheck, selectedAlbums.contains(album),
                        selectedAlbums.indexOf(album), showBadge,
                        multiSelect && !(selectedAlbums.size() > 0 && album.mediaType != 1));
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Subtracts the camera row: with the camera shown, position 3 reads albums.get(2) and position
     * 0 gives null.
     */
    public Album getAlbum(int position) {
        // position 0 is the camera entry when it is shown
        return hasCamera ? (position == 0 ? null : albums.get(position - 1)) : albums.get(position);
    }

    /**
     * Returns the adapter's own list, so later picks also show up in the list the caller holds.
     */
    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    /**
     * In single-selection mode a tap toggles the album's selected flag, and turning it on through
     * the select icon also appends the album to the pick list. Otherwise a thumbnail tap clears
     * the flag and removes the album from the list, and a select-icon tap appends it.
     */
    public void updateSelection(Album album, boolean fromSelectIcon, boolean singleSelection) {
        if (singleSelection) {
            if (album.selected) {
                album.selected = false;
            } else {
                album.selected = true;
                if (fromSelectIcon) selectedAlbums.add(album);
            }
        } else {
            if (!fromSelectIcon) {
                if (album.selected) {
                    album.selected = false;
                }
                selectedAlbums.remove(album);
            } else {
                selectedAlbums.add(album);
            }
        }

        // Every cell is redrawn because the check numbers and masks of other albums depend on the
        // pick list.
        notifyDataSetChanged();
    }

    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        // Picks are cleared along with the albums, so check numbers restart from 1 for the new
        // data.
        selectedAlbums.clear();

        if (albums != null && albums.size() > 0) {
            this.albums.addAll(albums);
        }

        notifyDataSetChanged();
    }

    /**
     * None of the flag setters calls notifyDataSetChanged, so a change only shows after the next
     * redraw, for example after setAlbums.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Holds the cell's child views and stores itself as the cell's tag. The click handlers are
     * created once, so bind rewrites position so that they report the row currently shown.
     */
    private static class AlbumViewHolder {
        Context context;
        AlbumClickListener listener;
        ImageView thumb;
        TextView checkText;
        TextView durationText;
        ImageView selectIcon;
        View maskView;
        int position;

        AlbumViewHolder(Context context, View v, AlbumClickListener listener) {
            this.context = context;
            // The listener is captured here, so a later setListener reaches only cells inflated
            // after it.
            this.listener = listener;
            thumb = (ImageView) v.findViewById(R.id.iv_album_thumb);
            checkText = (TextView) v.findViewById(R.id.tv_album_check);
            durationText = (TextView) v.findViewById(R.id.tv_video_duration);
            selectIcon = (ImageView) v.findViewById(R.id.iv_album_snapchat);
            maskView = v.findViewById(R.id.view_album_mask);
            v.setTag(this);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemAction(position, false);
                }
            });
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemAction(position, true);
                }
            });
        }

        void bind(Album album, int position, boolean showCheck, boolean isChecked, int checkedNum,
                  boolean showBadge, boolean hasAvailable) {
            UiUtils.loadImageNoCache(context, thumb, album.path, R.drawable.default_image_place);
            durationText.setVisibility(album.mediaType == 2 ? View.VISIBLE : View.GONE);
            // The duration is set on every bind, even while it is hidden for media types other
            // than 2.
            durationText.setText(TimeFormat.formatDuration(album.duration));
            checkText.setVisibility(showCheck ? View.VISIBLE : View.GONE);
            checkText.setBackgroundResource(album.mediaType == 2 ? R.drawable.album_check_selector : R.drawable.album_check_selector2);
            checkText.setSelected(isChecked);
            // mediaType 2 cells and unchecked cells show no number; otherwise checkedNum 0 shows
            // 1.
            checkText.setText(album.mediaType == 2 || !isChecked ? null : String.valueOf(checkedNum + 1));
            selectIcon.setVisibility(showBadge ? View.VISIBLE : View.GONE);
            selectIcon.setSelected(album.selected);
            maskView.setVisibility(isChecked || hasAvailable ? View.GONE : View.VISIBLE);
            this.position = position;
        }
    }

    /**
     * onItemAction receives the list position, counting the camera row, and whether the tap came
     * from the select icon rather than the thumbnail.
     */
    public interface AlbumClickListener {
        void onCameraClick();

        void onItemAction(int position, boolean fromSelectIcon);
    }

}
