/*
 * Feeds a list view with album folders, drawing each row with its name, its album count, a cover
 * image and a check icon on the one selected row. setFolders replaces the data and
 * setSelectedPosition moves the check, and each is followed by a redraw. getView reuses recycled
 * rows through a view holder kept in the row's tag.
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
import com.renvafen.albums.selector.bean.AlbumFolder;
import com.renvafen.common.R;
import com.renvafen.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AlbumFolder> folders = new ArrayList<>();
    private Context context;
    /**
     * The row that shows the check icon; as an int field it starts at 0, so the first folder is
     * checked until this is changed.
     */
    private int selectedPosition;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        // All rows share one layout, so any recycled view already carries a FolderViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
            holder = new FolderViewHolder(context, convertView);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.bind(getFolder(position), position == selectedPosition);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Skips the redraw when the row is already selected.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setFolders(List<AlbumFolder> folders) {
        this.folders.clear();

        // Null or empty input leaves the list empty, and selectedPosition keeps its old value.
        if (folders != null && folders.size() > 0) {
            this.folders.addAll(folders);
        }

        notifyDataSetChanged();
    }

    public AlbumFolder getFolder(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the folder list.
        return folders.get(position);
    }

    private static class FolderViewHolder {
        Context context;
        ImageView thumb, checkIcon;
        TextView nameText, sizeText;

        FolderViewHolder(Context context, View v) {
            this.context = context;
            thumb = (ImageView) v.findViewById(R.id.iv_folder_thumb);
            nameText = (TextView) v.findViewById(R.id.tv_folder_name);
            sizeText = (TextView) v.findViewById(R.id.tv_folder_size);
            checkIcon = (ImageView) v.findViewById(R.id.iv_folder_check);
            v.setTag(this);
        }

        void bind(AlbumFolder folder, boolean isChecked) {
            List<Album> albums = folder.albums;
            nameText.setText(folder.name);
            // The count shown is the number of albums in the folder, for example "12".
            sizeText.setText(String.valueOf(albums.size()));
            checkIcon.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // the first album of the folder serves as its cover
            String imagePath = albums.isEmpty() ? null : albums.get(0).path;
            // An empty folder passes a null path along with the placeholder drawable.
            UiUtils.loadImageNoCache(context, thumb, imagePath, R.drawable.default_image_place);
        }
    }

}
