/*
 * Sends user feedback and owns a nested UploadViewModel that callers reach through
 * getUploadViewModel. feedback builds the request with UserModel and switches it with
 * ioToMainThread. UserInfoObserver then posts the result to the event LiveData, or the error text
 * to the message LiveData. clearDisposables tears down this view model's subscriptions and then
 * the upload view model's, so both end together.
 */
package com.garlavo.liudao.ui.person;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.UploadViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.UserModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class UserInfoViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created once along with this view model; clearDisposables below clears its subscriptions
     * together with this one's.
     */
    private final UploadViewModel uploadViewModel = new UploadViewModel();

    public final UploadViewModel getUploadViewModel() {
        return this.uploadViewModel;
    }

    public final void feedback(String text, String contact, String images) {
        if (PatchProxy.proxy(new Object[]{text, contact, images}, this, changeQuickRedirect, false, 6136, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Observable<HttpResult<Object>> feedback = new UserModel().feedback(text, contact, images);
        Observable mainThreadObservable;
        Disposable disposable;
        // The assignment inside the condition runs only when feedback is non-null. If either the
        // request or its thread-switched observable is null, nothing is subscribed and disposable
        // stays null.
        if (feedback != null && (mainThreadObservable = ShareDateUtilsKt.ioToMainThread(feedback)) != null) {
            disposable = (Disposable) mainThreadObservable.subscribeWith(new UserInfoObserver());
        } else {
            disposable = null;
        }
        // Reached in both branches, so addDisposable receives null when no subscription was made.
        addDisposable(disposable);
    }

    private final class UserInfoObserver extends ResultObserver<Object> {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(Object result) {
            if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 6138, new Class[]{Object.class}, Void.TYPE).isSupported) {
                return;
            }
            // The raw result object is posted as an event; its content is not inspected here.
            getEventLiveData().setValue(result);
        }

        @Override
        public void onFailure(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 6139, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            getMessageLiveData().setValue(errorMsg);
        }
    }

    @Override
    public void clearDisposables() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6137, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Parent subscriptions are cleared first, then those of the upload view model, which is a
        // separate view model held in a field.
        super.clearDisposables();
        this.uploadViewModel.clearDisposables();
    }
}
