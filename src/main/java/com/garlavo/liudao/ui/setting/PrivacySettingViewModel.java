/*
 * Loads and saves a user's privacy settings, and also loads album settings, through SettingModel.
 * loadPrivacySetting and loadAlbumSetting publish their entities into two LiveData fields and send
 * failure messages to the message LiveData. updatePrivacySetting saves four visibility flags and
 * only logs the outcome through PrivacySettingSaveObserver. updatePrivacySettingDefault lets a
 * caller set any of those flags to null by bit mask before the save. Subscriptions are handed to
 * addDisposable for the base model to release.
 */
package com.garlavo.liudao.ui.setting;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.SettingModel;
import com.garlavo.liudao.model.entity.AlbumSettingEntity;
import com.garlavo.liudao.model.entity.PrivacySettingEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * 隐私设置页面视图模型
 */
public final class PrivacySettingViewModel extends BaseViewModel {

    /**
     * Written only by loadPrivacySetting's success callback, with the entity fetched by
     * SettingModel.
     */
    private final MutableLiveData<PrivacySettingEntity> privacySetting = new MutableLiveData<>();

    public final MutableLiveData<PrivacySettingEntity> getPrivacySetting() {
        return privacySetting;
    }

    /**
     * Each flag is a nullable Integer passed through as given; privacySetting is not updated here,
     * so it keeps the last loaded values after a save.
     */
    public final void updatePrivacySetting(Integer showHeadimg, Integer showHomepage, Integer showWechat, Integer showDistance) {
        if (PatchProxy.proxy(new Object[]{showHeadimg, showHomepage, showWechat, showDistance}, this, changeQuickRedirect, false, 7060, new Class[]{Integer.class, Integer.class, Integer.class, Integer.class}, Void.TYPE).isSupported) {
            return;
        }
        // show_video and video_public stay unset (null)
        Observable<HttpResult<Object>> saveBaseSetting = new SettingModel().saveBaseSetting(showHeadimg, showHomepage, null, null, showWechat, showDistance);
        // If saveBaseSetting returns null, observable and disposable both stay null and no request
        // is subscribed.
        Observable<HttpResult<Object>> observable = saveBaseSetting != null ? RxUtils.ioToMainThread(saveBaseSetting) : null;
        // The save observer only logs, so neither success nor failure reaches the message
        // LiveData.
        Disposable disposable = observable != null ? observable.subscribeWith(new PrivacySettingSaveObserver()) : null;
        addDisposable(disposable);
    }

    //相册隐私设置监听
    private final MutableLiveData<AlbumSettingEntity> albumSetting = new MutableLiveData<>();

    public final MutableLiveData<AlbumSettingEntity> getAlbumSetting() {
        return albumSetting;
    }


    /**
     * Runs the same request as AlbumSettingViewModel.loadAlbumSetting, but the result goes into
     * this model's own albumSetting.
     */
    public final void loadAlbumSetting(int id) {
        if (PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeQuickRedirect, false, 7062, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // This local variable shadows the albumSetting field, so the callback reaches the field
        // through getAlbumSetting().
        Observable<HttpResult<AlbumSettingEntity>> albumSetting = new SettingModel().getAlbumSetting(id);
        final class PrivacyAlbumSettingLoadObserver extends ResultObserver<AlbumSettingEntity> {
            PrivacyAlbumSettingLoadObserver() {
            }

            @Override
            public void onFailure(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7065, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PrivacySettingViewModel.this.getMessageLiveData().setValue(str);
            }

            @Override
            public void onSuccess(AlbumSettingEntity albumSettingEntity) {
                if (PatchProxy.proxy(new Object[]{albumSettingEntity}, this, changeQuickRedirect, false, 7063, new Class[]{AlbumSettingEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                PrivacySettingViewModel.this.getAlbumSetting().setValue(albumSettingEntity);
            }

            public static ChangeQuickRedirect changeQuickRedirect;
        }
        addDisposable(RxUtils.ioToMainThread(albumSetting).subscribeWith(new PrivacyAlbumSettingLoadObserver()));
    }

    /**
     * 加载隐私设置
     */
    public final void loadPrivacySetting() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7059, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Here privacySetting is the request and shadows the field of the same name; onSuccess
        // writes the field through getPrivacySetting().
        Observable<HttpResult<PrivacySettingEntity>> privacySetting = new SettingModel().getPrivacySetting();
        final class PrivacySettingLoadObserver extends ResultObserver<PrivacySettingEntity> {
            PrivacySettingLoadObserver() {
            }

            @Override
            public void onFailure(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7068, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PrivacySettingViewModel.this.getMessageLiveData().setValue(str);
            }

            @Override
            public void onSuccess(PrivacySettingEntity privacySettingEntity) {
                if (PatchProxy.proxy(new Object[]{privacySettingEntity}, this, changeQuickRedirect, false, 7066, new Class[]{PrivacySettingEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                PrivacySettingViewModel.this.getPrivacySetting().setValue(privacySettingEntity);
            }

            public static ChangeQuickRedirect changeQuickRedirect;
        }
        addDisposable(RxUtils.ioToMainThread(privacySetting).subscribeWith(new PrivacySettingLoadObserver()));
    }

    /**
     * Each set bit in mask replaces one argument with null before delegating: 1 showHeadimg, 2
     * showHomepage, 4 showWechat, 8 showDistance. For example, mask 6 (2 plus 4) clears
     * showHomepage and showWechat and keeps the other two as passed, and mask 0 passes all four
     * unchanged.
     */
    public static void updatePrivacySettingDefault(PrivacySettingViewModel privacySettingViewModel, Integer showHeadimg, Integer showHomepage, Integer showWechat, Integer showDistance, int mask, Object obj) {
        if (PatchProxy.proxy(new Object[]{privacySettingViewModel, showHeadimg, showHomepage, showWechat, showDistance, new Integer(mask), obj}, null, changeQuickRedirect, true, 7061, new Class[]{PrivacySettingViewModel.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        if ((mask & 1) != 0) {
            showHeadimg = null;
        }
        if ((mask & 2) != 0) {
            showHomepage = null;
        }
        if ((mask & 4) != 0) {
            showWechat = null;
        }
        if ((mask & 8) != 0) {
            showDistance = null;
        }
        // Any flags set to null here reach saveBaseSetting as null, alongside the two nulls it
        // already passes.
        privacySettingViewModel.updatePrivacySetting(showHeadimg, showHomepage, showWechat, showDistance);
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
