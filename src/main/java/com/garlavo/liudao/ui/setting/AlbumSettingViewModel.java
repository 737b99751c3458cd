/*
 * Loads and saves a user's album settings through SettingModel and reports the results through
 * LiveData. loadAlbumSetting fetches the entity for an id and publishes it in albumSetting.
 * updateAlbumSetting sends a type, a value and an extra string to be saved. On failure both post
 * the message string to the message LiveData. A successful save sets the event LiveData and then
 * posts "album_setting_update" on RxBus. Subscriptions are handed to addDisposable so the base
 * model can release them.
 */
package com.garlavo.liudao.ui.setting;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.SettingModel;
import com.garlavo.liudao.model.entity.AlbumSettingEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;

/**
 * 相册页面视图模型
 */
public final class AlbumSettingViewModel extends BaseViewModel {

    /**
     * Holds the most recently loaded setting and is written only by loadAlbumSetting's success
     * callback; setValue is a main-thread call, so that callback must arrive on the main thread.
     */
    private final MutableLiveData<AlbumSettingEntity> albumSetting = new MutableLiveData<>();

    public final MutableLiveData<AlbumSettingEntity> getAlbumSetting() {
        return albumSetting;
    }

    public final void updateAlbumSetting(int type, int value, String extra) {
        if (PatchProxy.proxy(new Object[]{new Integer(type), new Integer(value), extra}, this, changeQuickRedirect, false, 6924, new Class[]{Integer.TYPE, Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A new SettingModel is built on every call; if saveAlbumSetting returns null, observable
        // stays null and no request is subscribed.
        Observable<HttpResult<Object>> albumSetting = new SettingModel().saveAlbumSetting(type, value, extra);
        Observable<HttpResult<Object>> observable = albumSetting != null ? RxUtils.ioToMainThread(albumSetting) : null;
        // Local class, so its callbacks reach this view model through AlbumSettingViewModel.this.
        final class AlbumSettingUpdateObserver extends ResultObserver<Object> {
            AlbumSettingUpdateObserver() {
            }

            @Override
            public void onFailure(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 6929, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                AlbumSettingViewModel.this.getMessageLiveData().setValue(str);
            }

            @Override
            public void onSuccess(Object o) {
                if (PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 6928, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The event LiveData gets the raw response body; bus listeners get only the
                // string, not the data.
                AlbumSettingViewModel.this.getEventLiveData().setValue(o);
                RxBus.getInstance().post("album_setting_update");
            }

            public ChangeQuickRedirect changeQuickRedirect;
        }
        // RxJava's subscribeWith returns the observer it was given, which is why the cast to
        // AlbumSettingUpdateObserver holds; observer is null when no observable was built.
        AlbumSettingUpdateObserver observer = observable != null ? (AlbumSettingUpdateObserver) observable.subscribeWith(new AlbumSettingUpdateObserver()) : null;
        addDisposable(observer);
    }

    public final void loadAlbumSetting(int id) {
        if (PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeQuickRedirect, false, 6923, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Observable<HttpResult<AlbumSettingEntity>> albumSetting = new SettingModel().getAlbumSetting(id);
        final class AlbumSettingLoadObserver extends ResultObserver<AlbumSettingEntity> {
            AlbumSettingLoadObserver() {
            }

            @Override
            public void onFailure(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 6927, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                AlbumSettingViewModel.this.getMessageLiveData().setValue(str);
            }

            @Override
            public void onSuccess(AlbumSettingEntity albumSettingEntity) {
                if (PatchProxy.proxy(new Object[]{albumSettingEntity}, this, changeQuickRedirect, false, 6925, new Class[]{AlbumSettingEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                AlbumSettingViewModel.this.getAlbumSetting().setValue(albumSettingEntity);
            }

            public ChangeQuickRedirect changeQuickRedirect;
        }
        // Subscribes and registers the returned observer in one step: the loaded entity lands in
        // albumSetting and a failure goes to the message LiveData.
        addDisposable(RxUtils.ioToMainThread(albumSetting).subscribeWith(new AlbumSettingLoadObserver()));
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
