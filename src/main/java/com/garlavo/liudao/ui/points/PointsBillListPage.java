/*
 * Loads pages of points bill entries. requestPage fetches the page that getPage names from
 * PointsModel through ioToMainThread. An anonymous observer passes the MultiPageEntity to
 * handlePageData, or the error text through showError to postError. Each method returns early when
 * PatchProxy reports the call as supported.
 */
package com.garlavo.liudao.ui.points;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.PointsModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.PointsBillEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class PointsBillListPage extends PagedListViewModel<PointsBillEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void requestPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6326, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The anonymous observer captures PointsBillListPage.this, so results are applied to the
        // page instance that issued the request.
        ShareDateUtilsKt.ioToMainThread(new PointsModel().getPointsBillList(getPage())).subscribeWith(new ResultObserver<MultiPageEntity<PointsBillEntity>>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(MultiPageEntity<PointsBillEntity> t) {
                if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 6328, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Hands the loaded page to the base class's page handling, leaving its optional
                // argument at the default.
                PagedListViewModel.handlePageData$default(PointsBillListPage.this, t, false, 2, null);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 6330, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PointsBillListPage.showError(PointsBillListPage.this, errorMsg);
            }
        });
    }

    /**
     * Static helper that takes the page explicitly, so the anonymous observer can post errors
     * through it.
     */
    public static final void showError(PointsBillListPage $this, String it) {
        if (PatchProxy.proxy(new Object[]{$this, it}, null, changeQuickRedirect, true, 6327, new Class[]{PointsBillListPage.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        $this.postError(it);
    }
}
