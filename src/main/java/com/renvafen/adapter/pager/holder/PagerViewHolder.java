package com.renvafen.adapter.pager.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UiUtils;

/**
 * The holder of one pager page: its view (tagged with the holder), its position, and setters for
 * the views inside it.
 */
public class PagerViewHolder {
    private final Context context;
    private final View itemView;
    private final int position;
    private final SparseArray<View> views = new SparseArray<>();

    public PagerViewHolder(Context context, View itemView, int position) {
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        itemView.setTag(this);
    }

    /** A holder over {@code cachedView}, or over a new view of {@code layoutRes} when there is none. */
    public static PagerViewHolder create(Context context, View cachedView, ViewGroup parent, @LayoutRes int layoutRes, int position) {
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new PagerViewHolder(context, view, position);
    }

    public View getItemView() {
        return itemView;
    }

    public View getConvertView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public PagerViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public PagerViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public PagerViewHolder setSelected(int id, boolean selected) {
        getView(id).setSelected(selected);
        return this;
    }

    public PagerViewHolder setBackground(int id, Drawable drawable) {
        getView(id).setBackground(drawable);
        return this;
    }

    public PagerViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public PagerViewHolder setImageResource(int id, @DrawableRes int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    /** Loads an image url, showing the placeholder drawable until it arrives. */
    public PagerViewHolder setImageUrl(int id, String url, @DrawableRes int placeholder) {
        ImageView view = getView(id);
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
        return this;
    }

    public PagerViewHolder setImage(int id, String url, @DrawableRes int placeholder) {
        return setImageUrl(id, url, placeholder);
    }

    /** Loads an image url, centre-cropped with corners rounded by {@code radius}. */
    public PagerViewHolder setImage(int id, String url, @DrawableRes int placeholder, int radius) {
        ImageView view = getView(id);
        UiUtils.loadImageWithCropTransform(context, view, url, placeholder, radius);
        return this;
    }

    /** Loads an image url circle-cropped, with a border {@code borderWidth} wide in {@code borderColor}. */
    public PagerViewHolder loadImage(int id, String url, @DrawableRes int placeholder, int borderWidth, int borderColor) {
        ImageView view = getView(id);
        UiUtils.loadImageWithTwoTransforms(context, view, url, placeholder, borderWidth, borderColor);
        return this;
    }

    /** Loads an image url with only the given corners rounded by {@code radius}. */
    public PagerViewHolder loadImage(int id, String url, @DrawableRes int placeholder, int radius,
                                     boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        ImageView view = getView(id);
        UiUtils.loadImageWithFlags(context, view, url, placeholder, radius, topLeft, topRight, bottomLeft, bottomRight);
        return this;
    }
}
