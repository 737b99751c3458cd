/*
 * Loads the list of team themes each time loadThemes is called and publishes it through a LiveData
 * created with the view model, so getThemes can be observed before any load. The request runs
 * through ioToMainThread, and its subscription is registered with addDisposable so clearing the
 * view model cancels it.
 */
package com.garlavo.liudao.ui.team;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.TeamApi;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.TeamThemeEntity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public final class TeamThemeViewModel extends BaseViewModel {

    private final MutableLiveData<List<TeamThemeEntity>> themes = new MutableLiveData<>();

    public final MutableLiveData<List<TeamThemeEntity>> getThemes() {
        return this.themes;
    }

    public final void loadThemes() {
        Observable observable =  ShareDateUtilsKt.ioToMainThread(new TeamApi().getTeamThemes());
        ResultObserver<CommonListEntity<TeamThemeEntity>> result = new ResultObserver<CommonListEntity<TeamThemeEntity>>() {
            @Override
            public void onSuccess(CommonListEntity<TeamThemeEntity> response) {
                // A null response leaves list null, so observers receive null rather than an empty
                // list.
                List<TeamThemeEntity> list = null;
                MutableLiveData<List<TeamThemeEntity>> themes = getThemes();
                if (response != null) {
                    list = response.getList();
                }
                themes.setValue(list);
            }

            @Override
            public void onFailure(String errMsg) {
                // A failure goes to the shared message LiveData and leaves the previously
                // published themes unchanged.
                getMessageLiveData().setValue(errMsg);
            }

        };
        addDisposable((Disposable) observable.subscribeWith(result));
    }
}
