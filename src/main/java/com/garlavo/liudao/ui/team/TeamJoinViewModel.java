/*
 * Drives a team detail screen, where one paged request loads the team detail, the teams already
 * entered and a page of joiners, and publishes each into a lazily created LiveData holder. Four
 * action methods (like, unlike, quit, join) each send one request, move it from IO to the main
 * thread with ioToMainThread, and register the observer with addDisposable so clearing the view
 * model cancels it. Each action reports its result differently: liking posts a bus event, unlike
 * and quit both set joinSuccess to true, and joining forwards the raw response to the event
 * LiveData. requestPage reads the public teamId field, so that field must be set before paging
 * starts.
 */
package com.garlavo.liudao.ui.team;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.TeamApi;
import com.garlavo.liudao.model.TeamModel;
import com.garlavo.liudao.model.entity.TeamDetailEntity;
import com.garlavo.liudao.model.entity.TeamEnteredEntity;
import com.garlavo.liudao.model.entity.TeamJoinEntity;
import com.garlavo.liudao.model.entity.TeamListEntity;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class TeamJoinViewModel extends PagedListViewModel<TeamJoinEntity> {
    private MutableLiveData<TeamListEntity> teamDetail;
    private MutableLiveData<ArrayList<TeamEnteredEntity>> enteredTeams;
    private MutableLiveData<Boolean> joinSuccess;
    private MutableLiveData<String> statusText;
    /**
     * Only requestPage reads this field; the action methods take their own id parameter instead.
     */
    public String teamId;


    /**
     * Each getter creates its holder on first call and returns the same instance afterwards, so
     * observers and response handlers always share one object.
     */
    public final MutableLiveData<TeamListEntity> getTeamDetail() {
        if (this.teamDetail == null) {
            this.teamDetail = new MutableLiveData();
        }
        return this.teamDetail;
    }

    public final MutableLiveData<String> getStatusText() {
        if (this.statusText == null) {
            this.statusText = new MutableLiveData();
        }
        return this.statusText;
    }

    public final MutableLiveData<ArrayList<TeamEnteredEntity>> getEnteredTeams() {
        if (this.enteredTeams == null) {
            this.enteredTeams = new MutableLiveData();
        }
        return this.enteredTeams;
    }

    public final MutableLiveData<Boolean> getJoinSuccess() {
        if (this.joinSuccess == null) {
            this.joinSuccess = new MutableLiveData();
        }
        return this.joinSuccess;
    }

    /**
     * Success handling lives in the top-level TeamLikeObserver, which is given the id so its bus
     * event can name the liked team; a failed like is only logged, not shown to the user.
     */
    public final void likeTeam(String teamId) {
        Observable<HttpResult<Object>> observable = new TeamApi().praiseTeam(teamId);
        Observable scheduled;
        TeamLikeObserver observer;
        if(observable != null){
            scheduled = ShareDateUtilsKt.ioToMainThread(observable);
        } else {
            scheduled = null;
        }
        if(scheduled != null){
            observer = (TeamLikeObserver) scheduled.subscribeWith(new TeamLikeObserver(teamId));
        } else {
            observer = null;
        }
        this.addDisposable(observer);
    }

    /**
     * Sends the deleteTeam request; on success UnlikeObserver sets joinSuccess to true, the same
     * signal quitTeam gives, so an observer of joinSuccess cannot tell which of the two finished.
     */
    public final void unlikeTeam(String teamId) {
        Observable<HttpResult<Object>> observable = new TeamApi().deleteTeam(teamId);
        Observable scheduled;
         TeamJoinViewModel.UnlikeObserver observer;
        if(observable != null){
            scheduled = ShareDateUtilsKt.ioToMainThread(observable);
        } else {
            scheduled = null;
        }
        if(scheduled != null){
            observer = (TeamJoinViewModel.UnlikeObserver) scheduled.subscribeWith(new TeamJoinViewModel.UnlikeObserver());
        } else {
            observer = null;
        }
        this.addDisposable(observer);

    }

    /**
     * Sends closeTeam through TeamApi; the result handling is identical to unlikeTeam.
     */
    public final void quitTeam(String teamId) {
        Observable<HttpResult<Object>> observable = new TeamApi().closeTeam(teamId);
        Observable scheduled;
        TeamJoinViewModel.QuitObserver observer;
        if(observable != null){
            scheduled = ShareDateUtilsKt.ioToMainThread(observable);
        } else {
            scheduled = null;
        }
        if(scheduled != null){
            observer = (TeamJoinViewModel.QuitObserver) scheduled.subscribeWith(new TeamJoinViewModel.QuitObserver());
        } else {
            observer = null;
        }
        this.addDisposable(observer);

    }

    /**
     * Unlike the other actions, this goes through TeamModel.chooseTeam, and success passes the
     * untouched response on to the event LiveData through JoinObserver.
     */
    public final void joinTeam(String teamId) {
        Observable<HttpResult<Object>> observable = new TeamModel().chooseTeam(teamId);
        Observable scheduled;
        TeamJoinViewModel.JoinObserver observer;
        if(observable != null){
            scheduled = ShareDateUtilsKt.ioToMainThread(observable);
        } else {
            scheduled = null;
        }
        if(scheduled != null){
            observer = (TeamJoinViewModel.JoinObserver) scheduled.subscribeWith(new TeamJoinViewModel.JoinObserver());
        } else {
            observer = null;
        }
        this.addDisposable(observer);

    }

    /**
     * Fetches the page number from getPage() for the team in the teamId field; every page response
     * refreshes the detail and entered teams too, not only the joiners.
     */
    @Override
    public void requestPage() {
        Observable observable =  ShareDateUtilsKt.ioToMainThread(new TeamModel().getTeamDetail(teamId, getPage()));
        ResultObserver result = new ResultObserver<TeamDetailEntity>() {
            @Override
            public void onSuccess(TeamDetailEntity response) {
                MutableLiveData<TeamListEntity> teamDetail = getTeamDetail();
                if (teamDetail != null) {
                    teamDetail.setValue(response != null ? response.getDetail() : null);
                }
                // A null response publishes null here, so observers must accept a missing list.
                getEnteredTeams().setValue(response != null ? response.getEntered() : null);
                // the second argument is left at its default value
                PagedListViewModel.handlePageData$default(TeamJoinViewModel.this, response != null ? response.getJoiners() : null, false, 2, null);
                MutableLiveData<String> statusText = getStatusText();
                if (statusText != null) {
                    // The label puts the joiners' total count in parentheses after the fixed text,
                    // e.g. a total of 12 gives the text followed by "(12)".
                    statusText.setValue("已报名 ("+ (response != null && response.getJoiners() != null ? response.getJoiners().getTotalCount() : null) + ')');
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Failures of the page load go through postError via reportError, not through the
                // message LiveData that the action observers use.
                reportError(TeamJoinViewModel.this, errMsg);
            }

        };
        observable.subscribeWith(result);
    }

    /**
     * Static helper, reached from the anonymous observer with the outer instance passed in
     * explicitly.
     */
    public static final void reportError(TeamJoinViewModel viewModel, String msg) {
        viewModel.postError(msg);
    }

    /**
     * Inner, non-static observer classes reach the enclosing view model's LiveData getters
     * directly; each instance serves a single request.
     */
    private final class UnlikeObserver extends ResultObserver<Object> {
        @Override
        public void onSuccess(Object response) {
            MutableLiveData<Boolean> joinSuccess = getJoinSuccess();
            if (joinSuccess != null) {
                joinSuccess.setValue(true);
            }
        }

        @Override
        public void onFailure(String msg) {
            getMessageLiveData().setValue(msg);
        }
    }

    private final class QuitObserver extends ResultObserver<Object> {
        @Override
        public void onSuccess(Object response) {
            MutableLiveData<Boolean> joinSuccess = getJoinSuccess();
            if (joinSuccess != null) {
                joinSuccess.setValue(true);
            }

        }

        @Override
        public void onFailure(String msg) {
            getMessageLiveData().setValue(msg);
        }
    }

    private final class JoinObserver extends ResultObserver<Object> {
        @Override
        public void onSuccess(Object response) {
            getEventLiveData().setValue(response);
        }

        @Override
        public void onFailure(String msg) {
            getMessageLiveData().setValue(msg);
        }
    }
}
