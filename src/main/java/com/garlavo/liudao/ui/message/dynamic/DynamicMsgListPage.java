/*
 * Loads pages of dynamic messages into the paged list base class. requestPage asks DynamicMsgModel
 * for the page that getPage reports, runs the request with ioToMainThread, and registers the
 * subscription. DynamicMsgObserver then routes a result into handlePageData, or sends the error
 * string through showError to postError. Every method first calls PatchProxy.proxy and returns at
 * once when it reports the call as supported, so its own body does not run.
 */
package com.garlavo.liudao.ui.message.dynamic;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.DynamicMsgModel;
import com.garlavo.liudao.model.entity.DynamicMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.disposables.Disposable;

public final class DynamicMsgListPage extends PagedListViewModel<DynamicMsgEntity> {
    /**
     * Static redirect read by every PatchProxy check in this class; while it is null, the normal
     * method bodies run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void requestPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5692, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The subscription is registered through addDisposable so it can be cleared with the view
        // model. The page argument is the base page number.
        addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new DynamicMsgModel().getDynamicMsgList(getPage())).subscribeWith(new DynamicMsgObserver()));
    }

    private final class DynamicMsgObserver extends ResultObserver<MultiPageEntity<DynamicMsgEntity>> {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(MultiPageEntity<DynamicMsgEntity> t) {
            if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 5694, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                return;
            }
            // Passes the whole page entity on to the base class's page handling, leaving its
            // optional argument at the default.
            PagedListViewModel.handlePageData$default(DynamicMsgListPage.this, t, false, 2, null);
        }

        @Override
        public void onFailure(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 5696, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            showError(DynamicMsgListPage.this, errorMsg);
        }
    }

    /**
     * Static so the inner observer can reach postError. It takes the owning page explicitly, which
     * is why its PatchProxy check passes null as the receiver and true for a static call.
     */
    public static final void showError(DynamicMsgListPage $this, String it) {
        if (PatchProxy.proxy(new Object[]{$this, it}, null, changeQuickRedirect, true, 5693, new Class[]{DynamicMsgListPage.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        $this.postError(it);
    }
}
