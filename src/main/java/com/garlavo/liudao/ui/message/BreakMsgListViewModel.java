/*
 * Backs a paged list of BreakMsgEntity items and an appeal action on one item. requestPage asks
 * BreakMsgModel for one page of the tab held in page2 at the base class's current page number,
 * wraps the request with ioToMainThread, and sends a result to the base class's page handler or,
 * on failure, to postError. fetchBreakMsg sends an appeal for one id through BreakPublishModel and
 * reports success through the event live data and failure through the message live data. Each
 * subscription's Disposable is passed to addDisposable.
 */
package com.garlavo.liudao.ui.message;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakMsgModel;
import com.garlavo.liudao.model.BreakPublishModel;
import com.garlavo.liudao.model.entity.BreakMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class BreakMsgListViewModel extends PagedListViewModel<BreakMsgEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The list's tab sent with each request (1 received, 2 sent), set by each page; the page number
     * is the base class's.
     */
    public int page2 = 1;

    // Lets the observers below reach the inherited error handler.
    public static final void access$handleError(BreakMsgListViewModel viewModel, String message) {
        // Because the method is static, the view model comes in as an argument; if a patch handles
        // the call, postError is not reached.
        if (!PatchProxy.proxy(new Object[]{viewModel, message}, null, changeQuickRedirect, true, 5497,
                new Class[]{BreakMsgListViewModel.class, String.class}, Void.TYPE).isSupported) {
            viewModel.postError(message);
        }
    }

    /**
     * Sends an appeal for the given id, and its result does not go through the paged handler:
     * success sets the event live data to the raw response and failure sets the message live data.
     */
    public final void fetchBreakMsg(String id) {
        if (!PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 5496, new Class[]{String.class},
                Void.TYPE).isSupported) {
            Observable<HttpResult<Object>> observable = new BreakPublishModel().appeal(id);
            Observable observable1;
            // Declared inside the method, so each call subscribes a new observer bound to this
            // view model.
            final class FetchObserver extends ResultObserver<Object> {
                public static ChangeQuickRedirect changeQuickRedirect;

                FetchObserver() {}

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5498,
                            new Class[]{Object.class}, Void.TYPE).isSupported) {
                        // The response object goes on unconverted, and observers of the event data
                        // decide what it means.
                        BreakMsgListViewModel.this.getEventLiveData().setValue(o);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 5499,
                            new Class[]{String.class}, Void.TYPE).isSupported) {
                        BreakMsgListViewModel.this.getMessageLiveData().setValue(message);
                    }
                }
            }
            Disposable disposable;
            // If appeal or ioToMainThread returns null, nothing is subscribed and addDisposable
            // receives null.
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
        // Nothing is requested when a patch handles the call.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5495, new Class[0], Void.TYPE).isSupported) {
            // ResultObserver is used as a raw type, so the Object onSuccess below is the override,
            // and it forwards to the typed overload.
            final class PageObserver extends ResultObserver {
                public static ChangeQuickRedirect changeQuickRedirect;

                PageObserver() {}

                public void onSuccess(MultiPageEntity<BreakMsgEntity> entity) {
                    if (!PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 5500,
                            new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                        // The whole MultiPageEntity goes to the base class's page handler, so this
                        // class keeps no paging state of its own.
                        PagedListViewModel.handlePageData$default(BreakMsgListViewModel.this, entity, false, 2, null);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5501,
                            new Class[]{Object.class}, Void.TYPE).isSupported) {
                        // The cast is unchecked, so a response that is not a MultiPageEntity
                        // throws ClassCastException here.
                        onSuccess((MultiPageEntity) o);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 5502,
                            new Class[]{String.class}, Void.TYPE).isSupported) {
                        // Page failures go through postError, while fetchBreakMsg failures set the
                        // message live data directly.
                        BreakMsgListViewModel.access$handleError(BreakMsgListViewModel.this, message);
                    }
                }
            }
            // The tab from page2 is paired with the base class's page number; for example, tab 1
            // at page 3 asks for page 3 of that tab. This method never changes either value.
            addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new BreakMsgModel().getBreakMsgList(this.page2, getPage()))
                    .subscribeWith(new PageObserver()));
        }
    }
}
