/*
 * loadUserLabels requests the label list from UserLabelModel, switching threads with
 * ioToMainThread. UserLabelsObserver unwraps the CommonListEntity into labels, or writes the error
 * text to the message LiveData. The subscription is tracked with addDisposable, and each method
 * skips its body when PatchProxy reports the call as supported.
 */
package com.garlavo.liudao.ui.person;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.UserLabelModel;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.UserLabelEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.disposables.Disposable;

import java.util.List;

import android.arch.lifecycle.MutableLiveData;

/**
 * Loads the user's labels into the LiveData list labels.
 */
public final class UserLabelsViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Starts with no value and is exposed as mutable through getLabels. Each successful load
     * replaces the whole list rather than appending to it.
     */
    private final MutableLiveData<List<UserLabelEntity>> labels = new MutableLiveData<>();

    public final MutableLiveData<List<UserLabelEntity>> getLabels() {
        return this.labels;
    }

    public final void loadUserLabels() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6183, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new UserLabelModel().getUserLabels()).subscribeWith(new UserLabelsObserver()));
    }

    private final class UserLabelsObserver extends ResultObserver<CommonListEntity<UserLabelEntity>> {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(CommonListEntity<UserLabelEntity> entity) {
            if (PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 6184, new Class[]{CommonListEntity.class}, Void.TYPE).isSupported) {
                return;
            }
            MutableLiveData<List<UserLabelEntity>> labels = UserLabelsViewModel.this.getLabels();
            // A null entity yields a null list, which is still posted, so a null entity replaces
            // any earlier list with null and observers of labels must accept null.
            List<UserLabelEntity> list = entity == null ? null : entity.getList();
            labels.setValue(list);
        }

        @Override
        public void onFailure(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 6186, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // A failure leaves labels unchanged and only reports the message.
            getMessageLiveData().setValue(errorMsg);
        }
    }
}
