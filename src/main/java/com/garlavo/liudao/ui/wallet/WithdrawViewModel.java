/*
 * Loads withdrawal settings for an account type and sends withdrawal requests for a withdraw
 * screen. loadWithdrawInfo places the loaded info in a lazily created LiveData. applyWithdraw and
 * applyWithdrawBoxed share the same success and failure handling; they differ in the model call,
 * exchange on WalletModel with a primitive double versus submitWithdraw on WithdrawModel with a
 * boxed Double. On success both set the inherited event LiveData and post the string
 * "refresh_user_wallet" on the RxBus, and on failure both set the inherited message LiveData. Each
 * request skips subscribing when its observable or the thread switch is null, and registers its
 * observer with addDisposable.
 */
package com.garlavo.liudao.ui.wallet;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.WalletModel;
import com.garlavo.liudao.model.WithdrawModel;
import com.garlavo.liudao.model.entity.WithdrawInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

public final class WithdrawViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private MutableLiveData<WithdrawInfoEntity> withdrawInfoLiveData;

    /**
     * The withdrawal info LiveData, created on first call.
     */
    public final MutableLiveData<WithdrawInfoEntity> getWithdrawInfoLiveData() {
        // A supported proxy result replaces the lazily created LiveData.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7784, new Class[0], MutableLiveData.class);
        if (result.isSupported) {
            return (MutableLiveData<WithdrawInfoEntity>) result.result;
        }
        // Kept for the object's lifetime once made, so an observer attached before
        // loadWithdrawInfo completes still receives the value.
        if(withdrawInfoLiveData==null)
        withdrawInfoLiveData = new MutableLiveData<>();
        return this.withdrawInfoLiveData;
    }

    public final void loadWithdrawInfo(int accountType) {
        if (PatchProxy.proxy(new Object[]{accountType}, this, changeQuickRedirect, false, 7785, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // accountType is passed straight to the model with no range check here.
        Observable<HttpResult<WithdrawInfoEntity>> withdrawObservable = (new WithdrawModel()).getWithdrawInfo(accountType);
        Observable mainObservable;
        ResultObserver observer;
        if (withdrawObservable != null && (mainObservable = RxUtils.ioToMainThread(withdrawObservable)) != null) {
            ResultObserver infoObserver = new ResultObserver() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void onWithdrawInfo(WithdrawInfoEntity info) {
                    if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 7790, new Class[]{WithdrawInfoEntity.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    MutableLiveData<WithdrawInfoEntity> liveData = WithdrawViewModel.this.getWithdrawInfoLiveData();
                    // getWithdrawInfoLiveData only yields null through the proxy path, so this
                    // check covers that case.
                    if (liveData != null) {
                        liveData.setValue(info);
                    }

                }

                @Override
                public void onFailure(String message) {
                    if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7792, new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A failed load reports only the message and leaves any earlier info in the
                    // LiveData.
                    WithdrawViewModel.this.getMessageLiveData().setValue(message);
                }

                @Override
                public void onSuccess(Object value) {
                    if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7791, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Casts the untyped payload; a payload of another type throws
                    // ClassCastException here.
                    this.onWithdrawInfo((WithdrawInfoEntity) value);
                }
            };
            observer = (ResultObserver) mainObservable.subscribeWith(infoObserver);
        } else {
            observer = null;
        }

        this.addDisposable(observer);
    }

    public final void applyWithdraw(int accountTypeId, double withdrawAmount) {
        if (PatchProxy.proxy(new Object[]{accountTypeId, Double.valueOf(withdrawAmount)}, this, changeQuickRedirect, false, 7787, new Class[]{Integer.TYPE, Double.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The amount goes to WalletModel.exchange as a primitive double, so it cannot be null;
        // e.g. 50.0 is passed as is, with no rounding done here.
        Observable<HttpResult<Object>> withdrawObservable = (new WalletModel()).exchange(accountTypeId, withdrawAmount);
        Observable mainObservable;
        ResultObserver observer;
        if (withdrawObservable != null && (mainObservable = RxUtils.ioToMainThread(withdrawObservable)) != null) {
            ResultObserver exchangeObserver = new ResultObserver<Object>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Object data) {
                    if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7793, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    WithdrawViewModel.this.getEventLiveData().setValue(data);
                    // Any bus subscriber that matches on this exact string learns the wallet
                    // changed, while the event LiveData above reaches only this view model's
                    // observers.
                    RxBus.getInstance().post("refresh_user_wallet");
                }

                @Override
                public void onFailure(String message) {
                    if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7794, new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    WithdrawViewModel.this.getMessageLiveData().setValue(message);
                }
            };
            observer = (ResultObserver)mainObservable.subscribeWith(exchangeObserver);
        } else {
            observer = null;
        }

        // observer is null if exchange or ioToMainThread returned null, and addDisposable then
        // receives null.
        this.addDisposable(observer);
    }

    /**
     * Same flow as applyWithdraw, but through WithdrawModel.submitWithdraw with a boxed Double,
     * which is passed on unchanged, null included, since nothing here unboxes it.
     */
    public final void applyWithdrawBoxed(int accountTypeId, Double withdrawAmount) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(accountTypeId), withdrawAmount}, this, changeQuickRedirect, false, 7786, new Class[]{Integer.TYPE, Double.class}, Void.TYPE).isSupported) {
            return;
        }
        Observable<HttpResult<Object>> withdrawObservable = (new WithdrawModel()).submitWithdraw(accountTypeId, withdrawAmount);
        Observable mainObservable;
        ResultObserver observer;
        if (withdrawObservable != null && (mainObservable = RxUtils.ioToMainThread(withdrawObservable)) != null) {
            ResultObserver submitObserver = new ResultObserver<Object>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Object data) {
                    if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7788, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Success handling matches applyWithdraw: the payload goes to the event
                    // LiveData, then the refresh string goes on the bus.
                    WithdrawViewModel.this.getEventLiveData().setValue(data);
                    RxBus.getInstance().post("refresh_user_wallet");
                }

                @Override
                public void onFailure(String message) {
                    if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7789, new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A failed submit sets only the message LiveData, so no refresh string is
                    // posted.
                    WithdrawViewModel.this.getMessageLiveData().setValue(message);
                }
            };
            observer = (ResultObserver)mainObservable.subscribeWith(submitObserver);
        } else {
            observer = null;
        }

        this.addDisposable(observer);
    }


}
