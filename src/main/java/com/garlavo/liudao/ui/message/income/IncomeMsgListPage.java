/*
 * Follows the same flow as the dynamic message page, but for income messages. requestPage fetches
 * the current page from IncomeMsgModel through ioToMainThread. IncomeMsgObserver either passes the
 * MultiPageEntity to handlePageData or sends the error text via showError to postError. The
 * subscription is kept with addDisposable, and each method returns early when PatchProxy reports
 * the call as supported.
 */
package com.garlavo.liudao.ui.message.income;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.IncomeMsgModel;
import com.garlavo.liudao.model.entity.IncomeMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.disposables.Disposable;

public final class IncomeMsgListPage extends PagedListViewModel<IncomeMsgEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void requestPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5797, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The request and observer are built fresh on each call, so two calls for the same page
        // issue two requests and add two disposables.
        addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new IncomeMsgModel().getIncomeMsgList(getPage())).subscribeWith(new IncomeMsgObserver()));
    }

    private final class IncomeMsgObserver extends ResultObserver<MultiPageEntity<IncomeMsgEntity>> {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(MultiPageEntity<IncomeMsgEntity> t) {
            if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 5799, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                return;
            }
            // Successful pages go to the base class unchanged; nothing is filtered or reordered
            // here.
            PagedListViewModel.handlePageData$default(IncomeMsgListPage.this, t, false, 2, null);
        }

        @Override
        public void onFailure(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 5801, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            showError(IncomeMsgListPage.this, errorMsg);
        }
    }

    /**
     * Static, so it receives the outer instance as a parameter; the inner observer calls it with
     * IncomeMsgListPage.this.
     */
    public static final void showError(IncomeMsgListPage $this, String it) {
        if (PatchProxy.proxy(new Object[]{$this, it}, null, changeQuickRedirect, true, 5798, new Class[]{IncomeMsgListPage.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        $this.postError(it);
    }
}
