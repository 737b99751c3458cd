/*
 * FrameLayout that inflates a layout holding a PhotoView and a loading indicator, and serves as a
 * PreviewItem with the PhotoView as its image and itself as its view. Position and scale queries
 * and setDisplayRectTop pass straight through to the PhotoView. setLoadingShow toggles the
 * indicator's visibility, while the loading flag is stored on its own and never touches any view.
 * Several methods first call PatchProxy and return its result when it reports isSupported.
 */
package com.renvafen.albums.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvafen.albums.preview.PreviewItem;
import com.renvafen.res.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class PhotoViewTarget extends FrameLayout implements PreviewItem {
    public static ChangeQuickRedirect changeQuickRedirect;
    private PhotoView photoView;
    private View loadingView;
    /**
     * Plain flag set by setLoading and read by isLoading, independent of the indicator's
     * visibility, which only setLoadingShow changes.
     */
    private boolean loading;

    public PhotoViewTarget(Context context) {
        this(context, null);
    }

    public PhotoViewTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so initView runs once per instance, after the FrameLayout
     * is set up.
     */
    public PhotoViewTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 8923, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.layout_photo_view_target, this);

        // The cast throws ClassCastException if iv_photo_view is not a PhotoView, and a missing id
        // leaves the field null for every later delegating call.
        photoView = (PhotoView) findViewById(R.id.iv_photo_view);
        loadingView = findViewById(R.id.iv_loading_view);
    }

    @Override
    public ImageView getImageView() {
        return photoView;
    }

    @Override
    public View getView() {
        return this;
    }

    public boolean isAtTop() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8924, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }

        return photoView.isAtTop();
    }

    /**
     * Unlike isAtTop, this skips the patch proxy and asks the PhotoView directly.
     */
    public boolean isDisplayAtBottom() {
        return photoView.isAtBottom();
    }

    public void setDisplayRectTop(boolean set) {
        // The boolean travels as a Byte (1 for true, 0 for false), while the declared parameter
        // type stays Boolean.TYPE.
        if (PatchProxy.proxy(new Object[]{new Byte(set ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8925, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        photoView.setDisplayRectTop(set);
    }

    public boolean isNormalScale() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8926, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }

        boolean isNormalScale = false;
        // This is an exact float comparison, so a scale of 0.9999f counts as not normal.
        if (photoView.getScale() == 1f) {
            isNormalScale = true;
        }
        return isNormalScale;
    }

    public void setLoadingShow(boolean show) {
        if (PatchProxy.proxy(new Object[]{new Byte(show ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8927, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // GONE rather than INVISIBLE, so the hidden indicator takes no part in layout.
        loadingView.setVisibility(show ? VISIBLE : GONE);
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
