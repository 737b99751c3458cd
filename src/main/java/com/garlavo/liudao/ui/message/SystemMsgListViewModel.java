/*
 * requestPage asks SystemMsgModel for the base class's current page, wraps the request with
 * ioToMainThread, and sends a page result to the base class's page handler or a failure to
 * postError through the static accessor. delayBreakItem runs its own request through
 * BreakListModel, and its outcome goes to the event and message live data instead. Both methods
 * pass their subscription to addDisposable, and both run their body only when no installed patch
 * takes the call first.
 */
package com.garlavo.liudao.ui.message;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakListModel;
import com.garlavo.liudao.model.SystemMsgModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.SystemMsgEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Paged list of system messages; also asks for ice-break task delays by task id, reporting their
 * outcome through the shared success and error data.
 */
public final class SystemMsgListViewModel extends PagedListViewModel<SystemMsgEntity> {
    /**
     * This is the patch hook shared by this class's methods, and a method runs its own body only
     * when PatchProxy reports that no patch handled the call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    // Lets the observers below reach the inherited error handler.
    public static final void access$handleError(SystemMsgListViewModel viewModel, String message) {
        // Static, so the view model comes in as an argument and null is passed to PatchProxy as
        // the receiver.
        if (!PatchProxy.proxy(new Object[]{viewModel, message}, null, changeQuickRedirect, true, 5564,
                new Class[]{SystemMsgListViewModel.class, String.class}, Void.TYPE).isSupported) {
            viewModel.postError(message);
        }
    }

    /**
     * Asks for a delay of the ice-break task with the given id (itemdelay); success posts the raw
     * result to success data, failure posts the message to error data rather than the paged
     * handler.
     */
    public final void delayBreakItem(String taskId) {
        // Nothing is requested when a patch handles the call.
        if (!PatchProxy.proxy(new Object[]{taskId}, this, changeQuickRedirect, false, 5563, new Class[]{String.class},
                Void.TYPE).isSupported) {
            Observable<HttpResult<Object>> observable = new BreakListModel().delayBreakItem(taskId);
            Observable observable1;
            // A new observer is made on each call, so overlapping delay requests each report their
            // own result.
            final class FetchObserver extends ResultObserver<Object> {
                public static ChangeQuickRedirect changeQuickRedirect;

                FetchObserver() {}

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5565,
                            new Class[]{Object.class}, Void.TYPE).isSupported) {
                        // Observers of the event data get the raw result, not a page.
                        SystemMsgListViewModel.this.getEventLiveData().setValue(o);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 5566,
                            new Class[]{String.class}, Void.TYPE).isSupported) {
                        SystemMsgListViewModel.this.getMessageLiveData().setValue(message);
                    }
                }
            }
            Disposable disposable;
            // If delayBreakItem or ioToMainThread returns null, no request is subscribed and
            // addDisposable receives null.
            if (observable != null && (observable1 = ShareDateUtilsKt.ioToMainThread(observable)) != null) {
                disposable = (Disposable) observable1.subscribeWith(new FetchObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    @Override
    public void requestPage() {
        // Unlike the break and team lists, this request has no tab value, and only the page number
        // is sent.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5562, new Class[0], Void.TYPE).isSupported) {
            // ResultObserver is used as a raw type, so the Object onSuccess below is the override,
            // and it forwards to the typed overload.
            final class PageObserver extends ResultObserver {
                public static ChangeQuickRedirect changeQuickRedirect;

                PageObserver() {}

                public void onSuccess(MultiPageEntity<SystemMsgEntity> entity) {
                    if (!PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 5567,
                            new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                        // The whole MultiPageEntity goes to the base class's page handler, which
                        // owns the paging state.
                        PagedListViewModel.handlePageData$default(SystemMsgListViewModel.this, entity, false, 2, null);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5568,
                            new Class[]{Object.class}, Void.TYPE).isSupported) {
                        // The cast is unchecked, so a response that is not a MultiPageEntity
                        // throws ClassCastException here.
                        onSuccess((MultiPageEntity) o);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 5569,
                            new Class[]{String.class}, Void.TYPE).isSupported) {
                        // Page failures reach postError through the accessor, while delayBreakItem
                        // failures set the message live data directly.
                        SystemMsgListViewModel.access$handleError(SystemMsgListViewModel.this, message);
                    }
                }
            }
            // Each call asks for whatever page number the base class holds, since this method
            // never changes that number itself.
            addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new SystemMsgModel().getSystemMsgList(getPage()))
                    .subscribeWith(new PageObserver()));
        }
    }
}
