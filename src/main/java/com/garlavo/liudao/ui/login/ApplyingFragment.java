/*
 * Shows a full-screen fragment whose one image is the cached invite-application picture, picking
 * the tall-screen or the standard variant. initView reads the cached entity and loads the picture
 * into a view it finds through findView, which caches lookups by id in a map. onDestroyView
 * empties that map, so lookups made after the view is rebuilt reach the new hierarchy instead of
 * the old one. The methods that call PatchProxy run their own body only when no patch takes the
 * call.
 */
package com.garlavo.liudao.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.liudao.LocalDataCache;
import com.garlavo.liudao.R;
import com.garlavo.liudao.ViewIds;
import com.garlavo.liudao.model.entity.ApplyInviteEntity;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

public final class ApplyingFragment extends BaseFragment {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Maps view ids to found views for findView; it is created on first lookup and emptied by
     * clearViews.
     */
    private HashMap views;

    public View findView(int i) {
        // When a patch handles the call, its result is returned and the cache is neither created
        // nor used.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 4819, new Class[]{Integer.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        } else if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View)this.views.get(Integer.valueOf(i));
        // A cached null looks the same as a miss, so an id that matched no view is searched for
        // again on every call.
        if (view == null) {
            View view2 = getView();
            // With no view created yet, or after it is destroyed, the method returns null and
            // caches nothing.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.views.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViews() {
        // Clears only if a lookup has already created the map.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4820, new Class[0], Void.TYPE).isSupported && this.views != null) {
            this.views.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_applying;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroyView() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4821, new Class[0], Void.TYPE).isSupported) {
            // super runs first and the cache is cleared next, so findView cannot hand out views
            // from the destroyed hierarchy.
            super.onDestroyView();
            clearViews();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4818, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // The cached entity may be null; url then stays null and the image call gets a null url
        // along with the placeholder.
        ApplyInviteEntity applyInviteEntity = LocalDataCache.INSTANCE.getApplyInviteEntity();
        String url = null;
        // Tall screens get the 18:9 image and all others get the 16:9 one.
        if (ScreenUtils.isTallScreen(context)) {
            if (applyInviteEntity != null) {
                url = applyInviteEntity.getImg_android_18_9();
            }
        } else {
            if (applyInviteEntity != null) {
                url = applyInviteEntity.getImg_android_16_9();
            }
        }
        UiUtils.loadImageWithPlaceholder(context, (ImageView) findView(ViewIds.id.iv_apply_image), url, R.drawable.list_item_place_photo);
    }

}
