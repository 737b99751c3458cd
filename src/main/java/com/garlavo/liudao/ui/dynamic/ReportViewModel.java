/*
 * Sends a user report through UserHomeModel.reportUser and reports the outcome through the
 * inherited LiveData: the response payload as an event on success and the error text as a message
 * on failure. An UploadViewModel is created lazily by getStore, then cleared and released together
 * with this view model's own subscriptions in clearDisposables. Every method first asks PatchProxy
 * whether a patch handles the call and skips its own body when isSupported is true.
 */
package com.garlavo.liudao.ui.dynamic;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.UploadViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.UserHomeModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

public final class ReportViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null until the first getStore call, and null again after clearDisposables.
     */
    private UploadViewModel store;

    public final UploadViewModel getStore() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4218, new Class[0], UploadViewModel.class);
        UploadViewModel uploadViewModel;
        if (proxyResult.isSupported) {
            uploadViewModel = (UploadViewModel) proxyResult.result;
        } else {
            if (this.store == null) {
                this.store = new UploadViewModel();
            }
            uploadViewModel = this.store;
        }
        return uploadViewModel;
    }

    /**
     * All seven arguments are forwarded to reportUser in the same order without checks; type and
     * quick_select are boxed only for the PatchProxy argument array.
     */
    public final void submitReport(int type, String uuid, String type_uuid, String report_type, String description, String screenshots, int quick_select) {
        if (!PatchProxy.proxy(new Object[]{new Integer(type), uuid, type_uuid, report_type, description, screenshots, new Integer(quick_select)}, this, changeQuickRedirect, false, 4219, new Class[]{int.class, String.class, String.class, String.class, String.class, String.class, int.class}, void.class).isSupported) {
            Observable<HttpResult<Object>> request = new UserHomeModel().reportUser(type, uuid, type_uuid, report_type, description, screenshots, quick_select);
            Observable rxSchedulerHelper;
            final class ReportObserver extends ResultObserver<Object> {
                public static ChangeQuickRedirect changeQuickRedirect;

                ReportObserver() {}

                @Override
                public void onSuccess(Object o1) {
                    if (!PatchProxy.proxy(new Object[]{o1}, this, changeQuickRedirect, false, 4221, new Class[]{Object.class}, void.class).isSupported) {
                        // The response payload is forwarded unchanged as the event value.
                        ReportViewModel.this.getEventLiveData().setValue(o1);
                    }
                }

                @Override
                public void onFailure(String s) {
                    if (!PatchProxy.proxy(new Object[]{s}, this, changeQuickRedirect, false, 4222, new Class[]{String.class}, void.class).isSupported) {
                        // Failure text goes to the message LiveData, leaving the event LiveData
                        // untouched.
                        ReportViewModel.this.getMessageLiveData().setValue(s);
                    }
                }
            }
            ReportObserver disposable;
            // A null from either the model or RxUtils.ioToMainThread skips the subscription, and
            // null is then passed to addDisposable.
            if (request != null && (rxSchedulerHelper = RxUtils.ioToMainThread(request)) != null) {
                disposable = (ReportObserver) rxSchedulerHelper.subscribeWith(new ReportObserver());
            } else {
                disposable = null;
            }
            // Registering the observer lets clearDisposables cancel a report that is still in
            // flight.
            addDisposable(disposable);
        }
    }

    @Override
    public void clearDisposables() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4220, new Class[0], void.class).isSupported) {
            // The base class's subscriptions are cleared before the upload helper's, so both the
            // report request and any uploads are disposed.
            super.clearDisposables();
            UploadViewModel uploadViewModel = getStore();
            if (uploadViewModel != null) {
                uploadViewModel.clearDisposables();
            }
            // Releasing the helper makes the next getStore call build a fresh UploadViewModel
            // instead of reusing one whose subscriptions were cleared.
            this.store = null;
        }
    }
}
