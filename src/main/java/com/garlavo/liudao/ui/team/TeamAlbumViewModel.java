package com.garlavo.liudao.ui.team;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.base.UploadViewModel;
import com.garlavo.liudao.event.ImageUrlHolder;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.TeamModel;
import com.garlavo.liudao.model.entity.AlbumAddEntity;
import com.renvafen.utils.GsonUtil;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * Sends a team join request with its album entries and owns a nested upload state whose
 * subscriptions it also cancels.
 */
public final class TeamAlbumViewModel extends BaseViewModel {
    private UploadViewModel albumState;

    public final UploadViewModel getAlbumState() {
        if (this.albumState == null) {
            this.albumState = new UploadViewModel();
        }
        return this.albumState;
    }

    public final void applyJoin(String teamId, String text, ArrayList<AlbumAddEntity> albumList) {
        // The entries are serialised to a JSON string because the request takes them as a single
        // form field (source).
        String jsonStr = GsonUtil.getGson().toJson(albumList);

        Observable<HttpResult<Object>> observable =  new TeamModel().applyJoin(teamId, text, jsonStr);
        Observable scheduled;
        ResultObserver observer ;
        if(observable != null){
            scheduled = ShareDateUtilsKt.ioToMainThread(observable);
        } else {
            scheduled = null;
        }
        if(scheduled != null){

            observer = (ResultObserver) scheduled.subscribeWith(new ResultObserver<Object>() {
                @Override
                public void onSuccess(Object response) {
                    getEventLiveData().setValue(response);
                    ImageUrlHolder holder = new ImageUrlHolder();
                    holder.url = teamId;
                    // After success, the bus event carries the team id (in its url field) so
                    // listeners can update.
                    RxBus.getInstance().post(holder);
                }

                @Override
                public void onFailure(String errMsg) {
                    getMessageLiveData().setValue(errMsg);
                }

            });
        } else {
            observer = null;
        }
        this.addDisposable(observer);

    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        // Calling getAlbumState here creates an upload state just to clear it if none existed yet.
        UploadViewModel vm = this.getAlbumState();
        if (vm != null) {
            vm.clearDisposables();
        }

        // Dropped after clearing so the next getAlbumState call starts from a fresh upload state.
        this.albumState = (UploadViewModel) null;
    }
}
