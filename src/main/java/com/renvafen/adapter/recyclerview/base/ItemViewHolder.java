package com.renvafen.adapter.recyclerview.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UiUtils;

/**
 * The row holder of the recycler adapters: the view-caching holder of com.renvafen.ui.holder with
 * the setters that the adapters' convert hooks call.
 */
public class ItemViewHolder extends com.renvafen.ui.holder.ItemViewHolder {
    private final Context context;

    public ItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
    }

    public View getConvertView() {
        return itemView;
    }

    public <T extends View> T findView(int id) {
        return getView(id);
    }

    public ItemViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ItemViewHolder setImageResource(int id, @DrawableRes int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView view = getView(id);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ItemViewHolder setBackgroundResource(int id, @DrawableRes int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    /** Drawable resource ids around the text; 0 leaves a side empty. */
    public ItemViewHolder setCompoundDrawables(int id, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        setTextDrawables(id, left, top, right, bottom);
        return this;
    }

    public ItemViewHolder setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
        return this;
    }

    public ItemViewHolder setSelected(int id, boolean selected) {
        getView(id).setSelected(selected);
        return this;
    }

    /** Checks a checkable view; other views show the state as selected. */
    public ItemViewHolder setChecked(int id, boolean checked) {
        View view = getView(id);
        if (view instanceof Checkable) ((Checkable) view).setChecked(checked);
        else view.setSelected(checked);
        return this;
    }

    public ItemViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setOnClick(int id, View.OnClickListener listener) {
        return setOnClickListener(id, listener);
    }

    /** Loads an image url, showing the placeholder drawable until it arrives. */
    public ItemViewHolder loadImage(int id, String url, @DrawableRes int placeholder) {
        ImageView view = getView(id);
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
        return this;
    }

    public ItemViewHolder setImage(int id, String url, @DrawableRes int placeholder) {
        return loadImage(id, url, placeholder);
    }

    /** Loads an image url, centre-cropped with corners rounded by {@code radius}. */
    public ItemViewHolder loadImage(int id, String url, @DrawableRes int placeholder, int radius) {
        ImageView view = getView(id);
        UiUtils.loadImageWithCropTransform(context, view, url, placeholder, radius);
        return this;
    }

    public ItemViewHolder setImage(int id, String url, @DrawableRes int placeholder, int radius) {
        return loadImage(id, url, placeholder, radius);
    }

    /** Loads an image url, centre-cropped, rounding by {@code radius} only the corners whose flag is set. */
    public ItemViewHolder loadImageWithFlags(int id, String url, @DrawableRes int placeholder, int radius,
                                             boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        ImageView view = getView(id);
        UiUtils.loadImageWithFlags(context, view, url, placeholder, radius, topLeft, topRight, bottomLeft, bottomRight);
        return this;
    }

    /** Loads an image url masked with {@code color}, centre-cropped with corners rounded by {@code radius}. */
    public ItemViewHolder setImageWithColor(int id, String url, @DrawableRes int placeholder, int radius, int color) {
        ImageView view = getView(id);
        UiUtils.loadImageWithFourTransforms(context, view, url, placeholder, radius, 0, 0, color);
        return this;
    }

    /** Loads an image url, fading in from the placeholder. */
    public ItemViewHolder setImageCrossFade(int id, String url, @DrawableRes int placeholder) {
        ImageView view = getView(id);
        UiUtils.loadImageCrossFade(context, view, url, placeholder, 300);
        return this;
    }

    /** Loads an image url with rounded corners and a border in {@code borderColor}. */
    public ItemViewHolder setRoundImage(int id, String url, @DrawableRes int placeholder, int radius, int borderWidth, int borderColor) {
        ImageView view = getView(id);
        UiUtils.loadImageWithThreeTransforms(context, view, url, placeholder, radius, borderWidth, borderColor);
        return this;
    }

    /** {@link #setRoundImage} with the image covered by {@code maskColor}. */
    public ItemViewHolder setRoundImageWithMask(int id, String url, @DrawableRes int placeholder, int radius, int borderWidth, int borderColor, int maskColor) {
        ImageView view = getView(id);
        UiUtils.loadImageWithFourTransforms(context, view, url, placeholder, borderColor, radius, borderWidth, maskColor);
        return this;
    }

    /** {@link #setRoundImageWithMask} with the image blurred as well. */
    public ItemViewHolder setEffectImage(int id, String url, @DrawableRes int placeholder, int radius, int borderWidth, int borderColor, int effectColor) {
        ImageView view = getView(id);
        UiUtils.loadImageWithRoundAndFourTransforms(context, view, url, placeholder, borderColor, radius, borderWidth, effectColor);
        return this;
    }

    /** Rounded by {@code radius}, blurred under a {@code maskColor} mask with corners of {@code maskRadius}. */
    public ItemViewHolder setImage(int id, String url, @DrawableRes int placeholder, int radius, int maskColor, int maskRadius) {
        ImageView view = getView(id);
        UiUtils.loadImageWithRoundAndFourTransforms(context, view, url, placeholder, maskColor, maskRadius, 0, radius);
        return this;
    }

    public ItemViewHolder setRoundImage(int id, String url, @DrawableRes int placeholder, int radius) {
        return setImage(id, url, placeholder, radius);
    }

    public ItemViewHolder loadImage(int id, String url, @DrawableRes int placeholder, int radius, int color) {
        return setImageWithColor(id, url, placeholder, radius, color);
    }

    /** Blurred, with corners rounded by {@code radius}. */
    public ItemViewHolder setBlurImage(int id, String url, @DrawableRes int placeholder, int radius) {
        return setImage(id, url, placeholder, radius, 0, radius);
    }

    public ItemViewHolder setDrawables(int id, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        return setCompoundDrawables(id, left, top, right, bottom);
    }

    public ItemViewHolder setHidden(int id, boolean hidden) {
        setInvisible(id, hidden);
        return this;
    }

    public ItemViewHolder setTextColorRes(int id, @ColorRes int color) {
        setTextColor2(id, color);
        return this;
    }

    /** Blurred by {@code maskRadius} under a {@code maskColor} mask; only the given corners are rounded by {@code radius}. */
    public ItemViewHolder setMaskedImageUrl(int id, String url, @DrawableRes int placeholder, int radius, boolean topLeft,
                                            boolean topRight, boolean bottomLeft, boolean bottomRight, int maskColor, int maskRadius) {
        ImageView view = getView(id);
        UiUtils.loadImageWithFlagsAndTwoTransforms(context, view, url, placeholder, radius, topLeft, topRight, bottomLeft, bottomRight, maskColor, maskRadius);
        return this;
    }

    /** Only the given corners are rounded by {@code radius}. */
    public ItemViewHolder setImageUrl(int id, String url, @DrawableRes int placeholder, int radius, boolean topLeft,
                                      boolean topRight, boolean bottomLeft, boolean bottomRight) {
        return loadImageWithFlags(id, url, placeholder, radius, topLeft, topRight, bottomLeft, bottomRight);
    }
}
