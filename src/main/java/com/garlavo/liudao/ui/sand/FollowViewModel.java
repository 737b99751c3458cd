/*
 * Sends follow and privilege requests for the screens in this package. follow posts a
 * TextCountHolder on RxBus first, then calls UserListModel.focusUser on the IO thread, and
 * FollowObserver handles the reply. submit calls PrivilegeModel.consumePrivilege and sends the
 * result to privilegeResult, or the error to the base message LiveData. Only the submit
 * subscription is passed to addDisposable.
 */
package com.garlavo.liudao.ui.sand;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.TextCountHolder;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.PrivilegeModel;
import com.garlavo.liudao.model.UserListModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Holds follow and privilege requests; getPrivilegeResult carries the privilege-consumption result.
 */
public final class FollowViewModel extends BaseViewModel {

    private final MutableLiveData<Object> privilegeResult = new MutableLiveData<>();

    public final MutableLiveData<Object> getPrivilegeResult() {
        return privilegeResult;
    }

    public final void follow(String id, int action) {
        // Broadcast the new follow state before the request is sent
        TextCountHolder textCountHolder = new TextCountHolder();
        textCountHolder.text = id;
        // Only action 1 gives count 1. Any other value, such as 0 or 2, gives 0, so listeners on
        // the bus see 1 for follow and 0 otherwise.
        textCountHolder.count = action == 1 ? 1 : 0;
        RxBus.getInstance().post(textCountHolder);
        Observable<HttpResult<Object>> observable = new UserListModel().focusUser(id, action);
        if (observable != null) {
            Observable observable2 = RxUtils.ioToMainThread(observable);
            if (observable2 != null) {
                FollowObserver observer = (FollowObserver) observable2.subscribeWith(new FollowObserver(id));
            }
        }

    }
    public final void submit(String id, String priviledename){
        // consumePrivilege takes the privilege name first and the id second, the reverse of this
        // method's parameters.
        Observable<HttpResult<Object>> observable = new PrivilegeModel().consumePrivilege(priviledename, id);
        Disposable disposable = null;
        if (observable != null) {
            Observable observable2 = RxUtils.ioToMainThread(observable);
            if (observable2 != null) {
               disposable = (Disposable) observable2.subscribeWith(new ResultObserver<Object>() {
                   @Override
                   public void onSuccess(Object t) {
                       privilegeResult.setValue(t);
                   }

                   @Override
                   public void onFailure(String msg) {
                       // A failure does not touch privilegeResult, so observers of that LiveData
                       // only ever see successful results.
                       getMessageLiveData().setValue(msg);
                   }
               });
            }

        }
        // disposable stays null when either observable is null, and that null is what gets passed
        // here.
        addDisposable(disposable);
    }
}
