/*
 * Binds data into the child views of one RecyclerView row. A row view, given directly or inflated
 * from a layout, is wrapped together with a Context. Chainable setters then look up a child by id
 * and set its text, colour, images, visibility, state, click listener or background. Every lookup
 * goes through getView, which keeps a per-holder SparseArray cache so that findViewById runs at
 * most once for each id it finds. Url-based image setters pass the Context, the ImageView and
 * their arguments to UiUtils loaders. Most methods first offer their arguments to PatchProxy
 * through the shared changeQuickRedirect field, and they return the proxy's result instead of
 * running their own body when that result is marked supported.
 */
package com.renvafen.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Holds one row's itemView for its whole life, so the child views cached against it stay valid
 * each time the adapter rebinds the holder to another position; every setter assumes its id
 * belongs to a view inside that row.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Static, so one redirect is shared by every holder; each proxied method copies it into a
     * local before calling PatchProxy, and the static factories pass it with a null receiver while
     * instance methods pass this.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The Context supplied at construction, not one taken from itemView; it resolves colour
     * resources in setTextColor2 and is handed to every UiUtils image loader.
     */
    private Context context;
    /**
     * Maps a view id to the child found for it; filled lazily by getView and never cleared, which
     * holds up because itemView never changes for a given holder.
     */
    private SparseArray<View> views;

    public ItemViewHolder(Context context, View itemView) {
        // RecyclerView.ViewHolder's constructor throws IllegalArgumentException for a null view,
        // so itemView must be non-null here.
        super(itemView);
        this.context = context;
        // The cache starts empty, so the first getView call for each id pays for a findViewById
        // walk of the row.
        this.views = new SparseArray<>();
    }

    /**
     * Static factory that wraps an existing row view; unlike the constructor it is routed through
     * PatchProxy first.
     */
    public static ItemViewHolder create(Context context, View itemView) {
        Object[] objects = new Object[]{context, itemView};
        ChangeQuickRedirect localChangeQuickRedirect = changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Context.class, View.class};
        // The argument array, the parameter type array and the return class describe this call's
        // signature to PatchProxy; the true flag and null receiver mark it as a static call.
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, null, localChangeQuickRedirect, true, 8700, paramArrayOfClass, ItemViewHolder.class);
        // When the proxy reports the call as supported, its result is returned as the holder and
        // no holder is built here.
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        // Plain path: the given view is wrapped exactly as passed, with nothing inflated or
        // copied.
        return new ItemViewHolder(context, itemView);
    }

    /**
     * Inflates layoutId into a new row and then wraps it through create, so a redirect on either
     * of the two factories can replace the holder that comes back.
     */
    public static ItemViewHolder createFromLayout(Context context, ViewGroup parent, int layoutId) {
        // The int layout id is boxed into the argument array while its type is given as
        // Integer.TYPE, so PatchProxy sees the primitive signature.
        Object[] objects = new Object[]{context, parent, Integer.valueOf(layoutId)};
        ChangeQuickRedirect localChangeQuickRedirect = changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Context.class, ViewGroup.class, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, null, localChangeQuickRedirect, true, 8701, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        // attachToRoot is false, so the parent's LayoutParams are applied to the inflated root but
        // the view is not added to parent; RecyclerView adds it itself, and adding it here as well
        // would make that later add fail because the view would already have a parent.
        return create(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * Returns the row view directly, without any PatchProxy check.
     */
    public View getItemView() {
        return itemView;
    }

    // Looks the view up once and caches it by id
    public <T extends View> T getView(int id) {
        Object[] objects = new Object[]{Integer.valueOf(id)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE};
        // Unlike the setters, which give ItemViewHolder as the return class, this call gives View
        // to PatchProxy.
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8702, paramArrayOfClass, View.class);
        if (localPatchProxyResult.isSupported) {
            // The proxy result is cast to T unchecked, so a mismatch only surfaces as
            // ClassCastException where the caller assigns it.
            return (T) localPatchProxyResult.result;
        }
        // A miss happens both for an id never asked for before and for an id that findViewById
        // could not find, because a stored null reads back as null; missing ids are therefore
        // searched again on every call rather than remembered as absent.
        View view = views.get(id);
        if (view == null) {
            // Searches only within this row, so an id that exists elsewhere in the screen but not
            // in itemView yields null.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for a TextView's id where an ImageView is expected compiles, then
        // throws ClassCastException at the caller's assignment, as in the ImageView view =
        // getView(id) lines below.
        return (T) view;
    }

    public ItemViewHolder setText2(int id, CharSequence text) {
        Object[] objects = new Object[]{Integer.valueOf(id), text};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, CharSequence.class};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8703, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        // If id is not in the row, getView returns null and the next call throws
        // NullPointerException; the same holds for every setter below that dereferences the
        // looked-up view.
        TextView view = getView(id);
        view.setText(text);
        // Returning this lets bindings chain, e.g. holder.setText2(titleId,
        // title).setVisible(iconId, false).setEnabled2(buttonId, true).
        return this;
    }

    public ItemViewHolder setTextColor2(int id, @ColorRes int color) {
        Object[] objects = new Object[]{Integer.valueOf(id), Integer.valueOf(color)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8739, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        TextView view = getView(id);
        // color is a colour resource id resolved through the Context's Resources, not an ARGB
        // value; passing 0xFF000000 directly would throw Resources.NotFoundException, because no
        // resource has that id.
        view.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ItemViewHolder setTextDrawables(int id, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        Object[] objects = new Object[]{Integer.valueOf(id), Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8706, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        TextView view = getView(id);
        // Each argument is a drawable resource id placed at its intrinsic size on the left, top,
        // right or bottom side; 0 leaves that side empty, so setTextDrawables(id, icon, 0, 0, 0)
        // shows only a left icon and clears any icons that were on the other three sides.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        return this;
    }

    public ItemViewHolder setImageResource2(int id, int resId) {
        Object[] objects = new Object[]{Integer.valueOf(id), Integer.valueOf(resId)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8707, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Loads the drawable for resId synchronously on the calling thread, unlike the url
        // setters, which go through UiUtils.
        view.setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageUrl(int id, String url) {
        Object[] objects = new Object[]{Integer.valueOf(id), url};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8710, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Hands the Context, the ImageView and the url to UiUtils.loadImage; the holder itself
        // does no loading or caching of the image.
        UiUtils.loadImage(context, view, url);
        return this;
    }

    public ItemViewHolder setImageUrlWithPlaceholder(int id, String url, int placeholder) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(placeholder)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8709, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards the placeholder id unchanged, after the url, to
        // UiUtils.loadImageWithPlaceholder.
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
        return this;
    }

    /**
     * Chosen over the two-argument setImageUrl by argument count; it forwards to
     * setImageUrlWithPlaceholder without a proxy check of its own, so only that method's redirect
     * applies.
     */
    public ItemViewHolder setImageUrl(int id, String url, int placeholder) {
        return setImageUrlWithPlaceholder(id, url, placeholder);
    }

    public ItemViewHolder setImageBitmap2(int id, Bitmap bitmap) {
        Object[] objects = new Object[]{Integer.valueOf(id), bitmap};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Bitmap.class};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8708, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Sets the given Bitmap as is; the holder keeps no reference to it outside the ImageView.
        view.setImageBitmap(bitmap);
        return this;
    }

    public ItemViewHolder setImageUrlWithRadius(int id, String url, int placeholder, int error, int radius) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(placeholder), Integer.valueOf(error), Integer.valueOf(radius)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8712, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards placeholder, error and radius in that order to
        // UiUtils.loadImageWithTwoTransforms.
        UiUtils.loadImageWithTwoTransforms(context, view, url, placeholder, error, radius);
        return this;
    }

    public ItemViewHolder setImageUrlWithSize(int id, String url, int placeholder, int error) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(placeholder), Integer.valueOf(error)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8713, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // This four-argument setImageUrlWithSize is picked over the five-argument overload of the
        // same name by argument count; it forwards placeholder and error only.
        UiUtils.loadImageWithCropTransform(context, view, url, placeholder, error);
        return this;
    }

    public ItemViewHolder setImageUrlWithFlags(int id, String url, int radius, int color, boolean isTopLeftRound, boolean isTopRightRound, boolean isBottomLeftRound, boolean isBottomRightRound) {
        // Each boolean goes into the argument array as a byte 1 or 0, while the type array
        // declares it as Boolean.TYPE; the same packing is used by every boolean setter below.
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), (byte) (isTopLeftRound ? 1 : 0), (byte) (isTopRightRound ? 1 : 0), (byte) (isBottomLeftRound ? 1 : 0), (byte) (isBottomRightRound ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8714, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // radius, color and the four flags are forwarded unchanged and in declaration order, so
        // swapping two flag arguments at a call site changes which flag the loader receives.
        UiUtils.loadImageWithFlags(context, view, url, radius, color, isTopLeftRound, isTopRightRound, isBottomLeftRound, isBottomRightRound);
        return this;
    }

    public ItemViewHolder setImageUrlCircle(int id, String url, int radius, int color) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8722, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius and color, in that order, to UiUtils.loadImageWithSingleTransform.
        UiUtils.loadImageWithSingleTransform(context, view, url, radius, color);
        return this;
    }

    public ItemViewHolder setImageUrlWithCrop(int id, String url, int radius, int color, int size, int error) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(size), Integer.valueOf(error)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8716, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color, size and error in that order to
        // UiUtils.loadImageWithThreeTransforms.
        UiUtils.loadImageWithThreeTransforms(context, view, url, radius, color, size, error);
        return this;
    }

    public ItemViewHolder setImageUrlWithBorder(int id, String url, int radius, int color, int size, int error, int placeholder) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(size), Integer.valueOf(error), Integer.valueOf(placeholder)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8718, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Same argument order as setImageUrlWithCrop with placeholder appended last, passed to
        // UiUtils.loadImageWithFourTransforms.
        UiUtils.loadImageWithFourTransforms(context, view, url, radius, color, size, error, placeholder);
        return this;
    }

    public ItemViewHolder setImageUrlWithFlagsAndSize(int id, String url, int radius, int color, boolean isTopLeftRound, boolean isTopRightRound, boolean isBottomLeftRound, boolean isBottomRightRound, int size, int error) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), (byte) (isTopLeftRound ? 1 : 0), (byte) (isTopRightRound ? 1 : 0), (byte) (isBottomLeftRound ? 1 : 0), (byte) (isBottomRightRound ? 1 : 0), Integer.valueOf(size), Integer.valueOf(error)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8729, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color, the four flags, then size and error, to
        // UiUtils.loadImageWithFlagsAndTwoTransforms.
        UiUtils.loadImageWithFlagsAndTwoTransforms(context, view, url, radius, color, isTopLeftRound, isTopRightRound, isBottomLeftRound, isBottomRightRound, size, error);
        return this;
    }

    public ItemViewHolder setImageUrlWithRoundTransform(int id, String url, int radius) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8711, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards only the radius, through UiUtils.loadImageWithRoundTransform.
        UiUtils.loadImageWithRoundTransform(context, view, url, radius);
        return this;
    }

    public ItemViewHolder setVisible(int id, boolean visible) {
        Object[] objects = new Object[]{Integer.valueOf(id), (byte) (visible ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8743, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        View view = getView(id);
        // false maps to GONE, so the view also gives up its layout space; true restores VISIBLE.
        // Combined with setInvisible on the same id the later call wins: setVisible(id, false)
        // followed by setInvisible(id, false) leaves the view VISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setInvisible(int id, boolean invisible) {
        Object[] objects = new Object[]{Integer.valueOf(id), (byte) (invisible ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8744, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        View view = getView(id);
        // true maps to INVISIBLE, hidden but still occupying its space; false maps to VISIBLE,
        // never to GONE.
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        return this;
    }

    public ItemViewHolder setEnabled2(int id, boolean enable) {
        Object[] objects = new Object[]{Integer.valueOf(id), (byte) (enable ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8741, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        View view = getView(id);
        // Because holders are reused across positions, a state set here carries into the next
        // binding unless it is set again; the same applies to the other setters.
        view.setEnabled(enable);
        return this;
    }

    public ItemViewHolder setSelected2(int id, boolean selected) {
        Object[] objects = new Object[]{Integer.valueOf(id), (byte) (selected ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8742, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        View view = getView(id);
        // Updates the child's selected state; the holder stores no copy of it.
        view.setSelected(selected);
        return this;
    }

    public ItemViewHolder setOnClickListener2(int id, View.OnClickListener listener) {
        Object[] objects = new Object[]{Integer.valueOf(id), listener};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, View.OnClickListener.class};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8755, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return ((ItemViewHolder) localPatchProxyResult.result);
        }
        View view = getView(id);
        // Replaces any earlier listener on that child; passing null clears the listener, though
        // the view remains clickable.
        view.setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setBackgroundResource2(int id, @DrawableRes int resId) {
        Object[] objects = new Object[]{Integer.valueOf(id), Integer.valueOf(resId)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8737, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }

        View view = getView(id);
        // resId is a drawable resource id; 0 removes the current background.
        view.setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setPlaceholderImageWithSize(int id, String url, int radius, int color, int size) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(size)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8717, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color and size in that order to UiUtils.loadImageWithRoundAndCrop.
        UiUtils.loadImageWithRoundAndCrop(context, view, url, radius, color, size);
        return this;
    }

    public ItemViewHolder setPlaceholderImageWithRadius(int id, String url, int radius, int color, int size, int radius2) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(size), Integer.valueOf(radius2)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8726, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color, size and radius2 in that order to
        // UiUtils.loadImageWithRoundAndCropAndTransform.
        UiUtils.loadImageWithRoundAndCropAndTransform(context, view, url, radius, color, size, radius2);
        return this;
    }

    public ItemViewHolder setPlaceholderImageWithCrop(int id, String url, int radius, int color, int size, int crop, int error) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(size), Integer.valueOf(crop), Integer.valueOf(error)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8725, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color, size, crop and error in that order to
        // UiUtils.loadImageWithRoundAndFourTransforms.
        UiUtils.loadImageWithRoundAndFourTransforms(context, view, url, radius, color, size, crop, error);
        return this;
    }

    public ItemViewHolder setErrorImage(int id, String url, int radius) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8732, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards the url and radius to UiUtils.loadImageNoCache.
        UiUtils.loadImageNoCache(context, view, url, radius);
        return this;
    }

    public ItemViewHolder setFallbackImage(int id, String url, int radius) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8719, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards the url and radius to UiUtils.loadBlurredImage.
        UiUtils.loadBlurredImage(context, view, url, radius);
        return this;
    }

    public ItemViewHolder setFallbackImageWithSize(int id, String url, int radius, int color) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8723, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius and color, in that order, to UiUtils.loadImageWithCropAndTransforms.
        UiUtils.loadImageWithCropAndTransforms(context, view, url, radius, color);
        return this;
    }

    public ItemViewHolder setFallbackImageWithRadius(int id, String url, int radius, int color, int error) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), Integer.valueOf(error)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8721, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color and error in that order to
        // UiUtils.loadImageWithTwoAlphaTransforms.
        UiUtils.loadImageWithTwoAlphaTransforms(context, view, url, radius, color, error);
        return this;
    }

    public ItemViewHolder setPlaceholderImageWithFlags(int id, String url, int radius, int color, boolean isTopLeftRound, boolean isTopRightRound, boolean isBottomLeftRound, boolean isBottomRightRound) {
        Object[] objects = new Object[]{Integer.valueOf(id), url, Integer.valueOf(radius), Integer.valueOf(color), (byte) (isTopLeftRound ? 1 : 0), (byte) (isTopRightRound ? 1 : 0), (byte) (isBottomLeftRound ? 1 : 0), (byte) (isBottomRightRound ? 1 : 0)};
        ChangeQuickRedirect localChangeQuickRedirect = this.changeQuickRedirect;
        Class[] paramArrayOfClass = new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE};
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(objects, this, localChangeQuickRedirect, false, 8715, paramArrayOfClass, ItemViewHolder.class);
        if (localPatchProxyResult.isSupported) {
            return (ItemViewHolder) localPatchProxyResult.result;
        }
        ImageView view = getView(id);
        // Forwards radius, color and the four flags in declaration order to
        // UiUtils.loadImageWithRoundFlags.
        UiUtils.loadImageWithRoundFlags(context, view, url, radius, color, isTopLeftRound, isTopRightRound, isBottomLeftRound, isBottomRightRound);
        return this;
    }

    /** Loads an image url circle-cropped, with a border {@code borderWidth} wide in {@code borderColor}. */
    public ItemViewHolder setImageUrlWithSize(int id, String url, int placeholder, int borderWidth, int borderColor) {
        // This overload makes no PatchProxy check, unlike the other setters, so a redirect cannot
        // replace it.
        ImageView view = getView(id);
        UiUtils.loadImageWithTwoTransforms(context, view, url, placeholder, borderWidth, borderColor);
        return this;
    }
}
