/*
 * Sends an album post (text plus attachments) to the server and reports the outcome through the
 * base class's live data. submitAlbum drops attachments whose source type is -1, serializes the
 * rest to JSON with Gson, and passes it to BreakPublishModel.publish. The request goes through
 * ioToMainThread and is registered with addDisposable. Success is set on the event live data, and
 * a failure message is set on the message live data. The class also owns an UploadViewModel,
 * exposed by getAlbumData, and clears its disposables together with its own.
 */
package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.UploadViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakPublishModel;
import com.garlavo.liudao.model.entity.AlbumAddEntity;
import com.renvafen.utils.GsonUtil;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class AlbumSubmitPresenter extends BaseViewModel {
    private final UploadViewModel albumData = new UploadViewModel();

    public final UploadViewModel getAlbumData() {
        return albumData;
    }

    public final void submitAlbum(String content, ArrayList<AlbumAddEntity> attachments,
                                  int contentType, int albumId, int type) {
        // json stays null when attachments is null, so publish receives null. A list whose entries
        // are all filtered out serializes as "[]".
        String json = null;
        if (attachments != null) {
            ArrayList<AlbumAddEntity> resources = new ArrayList<>();
            for (AlbumAddEntity item : attachments) {
                // Entries with source type -1 are left out. For example, items with types 1, -1
                // and 2 produce a two-element JSON array.
                if (item.getSource_type() == -1) continue;

                resources.add(item);
            }
            json = GsonUtil.getGson().toJson(resources);
        }

        BreakPublishModel model = new BreakPublishModel();
        Observable<HttpResult<Object>> http = model.publish(content, json, contentType, albumId, type);
        // If publish returns null, nothing subscribes and addDisposable receives null.
        Observable<HttpResult<Object>> scheduled = http == null ? null : ShareDateUtilsKt.ioToMainThread(http);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getEventLiveData().setValue(result);
                    }
                    @Override
                    public void onFailure(String message) {
                        getMessageLiveData().setValue(message);
                    }
                }));
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        // The owned UploadViewModel is cleared here so its requests end with this presenter's.
        albumData.clearDisposables();
    }
}
