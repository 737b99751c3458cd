/*
 * Sends a rating for a uuid through RatingApi and exposes the server's string reply through the
 * result LiveData, while failure text goes to the inherited message LiveData. Two helper view
 * models, a BreakPublishPresenter and a PaymentViewModel, are built lazily on the first getter
 * call and are torn down together with this view model in clearDisposables. Every method first
 * asks PatchProxy whether a patch handles the call; when isSupported is true the method's own body
 * is skipped, and the getters return the patch's result instead.
 */
package com.garlavo.liudao.ui.breaks;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.PaymentViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.RatingApi;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

public final class BreakDetailViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private BreakPublishPresenter breakStore;
    private PaymentViewModel holder;
    /**
     * Holds the last successful reply string from submitRating; a failed request leaves it at its
     * previous value and reports through the message LiveData instead.
     */
    private final MutableLiveData<String> result = new MutableLiveData<>();

    public final MutableLiveData<String> getResult() {
        return this.result;
    }

    public final void submitRating(String uuid, Double rating) {
        if (!PatchProxy.proxy(new Object[]{uuid, rating}, this, changeQuickRedirect, false, 3716, new Class[]{String.class, Double.class}, void.class).isSupported) {
            Observable<HttpResult<String>> request = new RatingApi().increaseReward(uuid, rating);
            Observable rxSchedulerHelper;
            // The observer is local to this call: its success path hands the payload to
            // handleResult and its failure path publishes the error text, so the outcome reaches
            // the UI only through LiveData.
            final class BreakDetailObserver extends ResultObserver {
                public static ChangeQuickRedirect changeQuickRedirect;

                BreakDetailObserver() {}

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 3719, new Class[]{Object.class}, void.class).isSupported) {
                        // The payload is cast to String without a check, so a body of another type
                        // would throw ClassCastException here.
                        handleResult((String) o);
                    }
                }

                @Override
                public void onFailure(String s) {
                    if (!PatchProxy.proxy(new Object[]{s}, this, changeQuickRedirect, false, 3720, new Class[]{String.class}, void.class).isSupported) {
                        BreakDetailViewModel.this.getMessageLiveData().setValue(s);
                    }
                }

                public void handleResult(String s) {
                    if (!PatchProxy.proxy(new Object[]{s}, this, changeQuickRedirect, false, 3718, new Class[]{String.class}, void.class).isSupported) {
                        BreakDetailViewModel.this.getResult().setValue(s);
                    }
                }
            }
            BreakDetailObserver disposable;
            // The assignment inside the condition wraps the request with RxUtils.ioToMainThread;
            // if either the request or the wrapped observable is null, no subscription is made and
            // null is passed to addDisposable.
            if (request != null && (rxSchedulerHelper = RxUtils.ioToMainThread(request)) != null) {
                // subscribeWith returns the observer it was given, so the cast is to the instance
                // just created, which is kept so the subscription can be disposed later.
                disposable = (BreakDetailObserver) rxSchedulerHelper.subscribeWith(new BreakDetailObserver());
            } else {
                disposable = null;
            }
            // Registering the observer lets clearDisposables cancel a rating request that is still
            // running.
            addDisposable(disposable);
        }
    }

    public final BreakPublishPresenter getBreakStore() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3714, new Class[0], BreakPublishPresenter.class);
        BreakPublishPresenter breakPublishPresenter;
        if (proxyResult.isSupported) {
            breakPublishPresenter = (BreakPublishPresenter) proxyResult.result;
        } else {
            // Lazy creation: after clearDisposables resets the field, the next call builds a new
            // presenter.
            if (this.breakStore == null) {
                this.breakStore = new BreakPublishPresenter();
            }
            breakPublishPresenter = this.breakStore;
        }
        return breakPublishPresenter;
    }

    public final PaymentViewModel getHolder() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3715, new Class[0], PaymentViewModel.class);
        PaymentViewModel paymentViewModel;
        if (proxyResult.isSupported) {
            paymentViewModel = (PaymentViewModel) proxyResult.result;
        } else {
            if (this.holder == null) {
                this.holder = new PaymentViewModel();
            }
            paymentViewModel = this.holder;
        }
        return paymentViewModel;
    }

    @Override
    public void clearDisposables() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3717, new Class[0], void.class).isSupported) {
            // The base class's own subscriptions are cleared first, then each helper's, so
            // requests started through the helpers are disposed as well.
            super.clearDisposables();
            BreakPublishPresenter breakPublishPresenter = getBreakStore();
            if (breakPublishPresenter != null) {
                breakPublishPresenter.clearDisposables();
            }
            PaymentViewModel paymentViewModel = getHolder();
            if (paymentViewModel != null) {
                paymentViewModel.clearDisposables();
            }
            // Dropping both references means later getter calls create fresh helpers instead of
            // reusing ones whose subscriptions were already cleared.
            this.breakStore = null;
            this.holder = null;
        }
    }
}
