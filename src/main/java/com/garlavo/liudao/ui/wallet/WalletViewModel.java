/*
 * Loads wallet details and binds a withdrawal account for a wallet screen. loadWalletInfo fills
 * three LiveData fields (account, real name and a face flag) from one response. transferMoney
 * sends the bind request and reports success both on the inherited event LiveData and as an update
 * event on the RxBus. Both methods register their observers with addDisposable and route failures
 * to the inherited message LiveData.
 */
package com.garlavo.liudao.ui.wallet;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.AlipayUpdateEvent;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.WalletModel;
import com.garlavo.liudao.model.entity.WalletInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class WalletViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created with the object and final, so these getters never return null and observers can
     * attach before any request finishes.
     */
    private final MutableLiveData<String> accountLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> realnameLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasFaceLiveData = new MutableLiveData<>();

    /**
     * The bound account.
     */
    public final MutableLiveData<String> getAccountLiveData() {
        return this.accountLiveData;
    }

    /**
     * The parameters are final so the success callback can build the update event from the account
     * and realname that were sent, not from the server reply.
     */
    public final void transferMoney(final String otc, final String account, final String realname) {
        if (PatchProxy.proxy(new Object[]{otc, account, realname}, this, changeQuickRedirect, false, 7673, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Observable<HttpResult<Object>> bindObservable = (new WalletModel()).bindAccount(otc, account, realname);
        Observable mainObservable;
        ResultObserver observer;
        if (bindObservable != null && (mainObservable = RxUtils.ioToMainThread(bindObservable)) != null) {
            ResultObserver bindObserver = new ResultObserver<Object>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Object data) {
                    if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7674, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Success is reported in two places: the event LiveData receives the raw
                    // payload for this view model's observers, and the bus event carries the
                    // submitted account and realname to any bus subscriber.
                    WalletViewModel.this.getEventLiveData().setValue(data);
                    AlipayUpdateEvent event = new AlipayUpdateEvent(account, realname);
                    RxBus.getInstance().post(event);
                }

                @Override
                public void onFailure(String message) {
                    if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7675, new Class[]{String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    WalletViewModel.this.getMessageLiveData().setValue(message);
                }
            };
            observer = (ResultObserver) mainObservable.subscribeWith(bindObserver);
        } else {
            observer = null;
        }
        // If bindAccount or the thread switch returns null, no request is made and addDisposable
        // receives null.
        this.addDisposable(observer);
    }

    public final MutableLiveData<String> getRealnameLiveData() {
        return this.realnameLiveData;
    }

    public final MutableLiveData<Boolean> getHasFaceLiveData() {
        return this.hasFaceLiveData;
    }

    public final void loadWalletInfo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7672, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Observable walletObservable = (new WalletModel()).getWalletInfo();
        ResultObserver walletObserver = new ResultObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onWalletInfo(WalletInfoEntity info) {
                if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 7676, new Class[]{WalletInfoEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A null info clears all three values: account and realname become null and the
                // face flag false. The face flag is true only when has_face equals 1; e.g. 1 gives
                // true, while 0 or 2 give false.
                WalletViewModel.this.getAccountLiveData().setValue(info != null?info.getAccount():null);
                WalletViewModel.this.getRealnameLiveData().setValue(info != null?info.getRealname():null);
                WalletViewModel.this.getHasFaceLiveData().setValue(info != null && info.getHas_face() == 1);
            }

            @Override
            public void onFailure(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7678, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                WalletViewModel.this.getMessageLiveData().setValue(message);
            }

            @Override
            public void onSuccess(Object data) {
                if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7677, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                this.onWalletInfo((WalletInfoEntity)data);
            }

        };
        // subscribeWith returns the observer it was given, and registering that observer lets the
        // base clearDisposables reach this request.
        this.addDisposable((ResultObserver)RxUtils.ioToMainThread(walletObservable).subscribeWith(walletObserver));
    }


}
