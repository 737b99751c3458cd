/*
 * Loads pages of the fans list from UserListModel.getFansList, using the application's last known
 * coordinates and the current page number. A successful page goes to handlePageData, and a failure
 * goes through handleError to postError. It also owns a FollowViewModel, exposed through
 * getFollowViewModel, whose disposables are cleared along with its own.
 */
package com.garlavo.liudao.ui.sand.fans;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.UserListModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.UserListEntity;
import com.garlavo.liudao.ui.sand.FollowViewModel;

public final class FansListViewModel extends PagedListViewModel<UserListEntity> {
    private final FollowViewModel followViewModel = new FollowViewModel();

    private final void handleError(String msg) {
        postError(msg);
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        followViewModel.clearDisposables();
    }
    @Override
    public void requestPage() {
        // Both coordinates are boxed Doubles taken from the application and passed on without a
        // null check.
        Double latitude = LiuDaoApplication.Companion.getInstance().getLastLatitude();
        Double longitude = LiuDaoApplication.Companion.getInstance().getLastLongitude();
        // getFansList takes longitude before latitude, then the page from PagedListViewModel.
        RxUtils.ioToMainThread(new UserListModel().getFansList(longitude, latitude, getPage()))
                .subscribeWith(new ResultObserver<MultiPageEntity<UserListEntity>>() {
                    @Override
                    public void onSuccess(MultiPageEntity<UserListEntity> t) {
                        handlePageData(t, false);
                    }

                    @Override
                    public void onFailure(String msg) {
                        handleError(msg);
                    }
                });
    }
    public final FollowViewModel getFollowViewModel() {
        return followViewModel;
    }
}
