/*
 * Builds and sends a trip publish request through DynamicModel, serializing the chosen videos to
 * JSON first, and reports the outcome through the inherited event and message LiveData. An
 * UploadViewModel is kept as a lazily created helper. Its disposables are cleared together with
 * this view model's own, after which the helper is dropped.
 */
package com.garlavo.liudao.ui.dynamic.publish;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.UserPrefs;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.UploadViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.DynamicModel;
import com.garlavo.liudao.model.entity.AlbumAddEntity;
import com.renvafen.utils.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;

public final class DynamicPublishViewModel extends BaseViewModel {

    private UploadViewModel presenter;

    public final UploadViewModel getPresenter() {
        if (presenter == null) {
            presenter = new UploadViewModel();
        }
        return presenter;
    }

    public final void publish(int transportType, String content, int tripType, int visible, String startTime, String endTime,
                              ArrayList<AlbumAddEntity> videos, String startPoint, String startAddress, Double startPointLat, Double startPointLng) {
        Observable observable;
        Observable observable2;
        DynamicModel dynamicModel;

        // Stays null when no video list is given, so the model receives null rather than a JSON
        // string; an empty or fully filtered list serializes to an empty JSON array instead.
        String videosJson = null;
        if (videos != null) {
            // entries with source type -1 are not uploaded
            ArrayList uploadDatas = new ArrayList();
            Iterator iterator = videos.iterator();
            Object item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (((AlbumAddEntity) item).getSource_type() != -1) {
                    uploadDatas.add(item);
                }
            }
            // For example, a list of three entries where only the second has source type -1
            // becomes a JSON array of the first and third, in their original order.
            videosJson = GsonUtil.getGson().toJson(uploadDatas);
        }

        dynamicModel = new DynamicModel();
        observable = dynamicModel.publish(transportType, content, tripType, visible, startTime, endTime, videosJson,
                startPoint, startAddress, startPointLat, startPointLng);

        observable2 = observable != null ? RxUtils.ioToMainThread(observable) : null;

        addDisposable((Disposable) (observable2 != null ? observable2.subscribeWith(new ResultObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                getEventLiveData().setValue(data);

                // The stored dynamic publish data in UserPrefs is cleared only on success, so a
                // failed publish leaves it untouched.
                UserPrefs prefs = UserPrefs.Companion.getInstance();
                if (prefs != null) {
                    prefs.clearDynamicPublishData();
                }
            }

            @Override
            public void onFailure(String message) {
                getMessageLiveData().setValue(message);
            }
        }) : null));
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        UploadViewModel viewModel = this.getPresenter();
        if (viewModel != null) {
            viewModel.clearDisposables();
        }

        // Clearing the field makes the next getPresenter call build a fresh UploadViewModel rather
        // than reuse the cleared one.
        this.presenter = null;
    }
}
