/*
 * Loads the followed-users list one page at a time for a paged list view model. requestPage reads
 * the application's last known latitude and longitude and asks UserListModel for the page that
 * getPage returns. It subscribes through RxUtils.ioToMainThread, sends a successful page to
 * handlePageData and routes a failure message through showLoadError to postError. clearDisposables
 * releases this object's subscriptions first and then those of the held FollowViewModel.
 */
package com.garlavo.liudao.ui.sand.follow;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.UserListModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.UserListEntity;
import com.garlavo.liudao.ui.sand.FollowViewModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;

/**
 * 关注列表
 */
public final class FollowUserPresenter extends PagedListViewModel<UserListEntity> {

    /**
     * Held only so its subscriptions are cleared together with this presenter's and exposed by
     * getRepository; requestPage never uses it.
     */
    private final FollowViewModel repository = new FollowViewModel();

    @Override
    public void requestPage() {
        // When a Robust patch is installed for this method, PatchProxy reports it as supported,
        // the patched code runs instead, and the body below is skipped.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6589, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Both coordinates come from the application singleton as boxed Doubles and are passed on
        // exactly as read.
        Double latitude = LiuDaoApplication.Companion.getInstance().getLastLatitude();
        Double longitude = LiuDaoApplication.Companion.getInstance().getLastLongitude();
        // getFollowList takes longitude before latitude, the reverse of the order they were read
        // in above.
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> followList = new UserListModel().getFollowList(longitude, latitude, getPage());
        RxUtils.ioToMainThread(followList).subscribeWith(new ResultObserver<MultiPageEntity<UserListEntity>>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(MultiPageEntity<UserListEntity> multiPageEntity) {
                if (PatchProxy.proxy(new Object[]{multiPageEntity}, this, changeQuickRedirect, false, 6592, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // default-argument call: mask 2 leaves the boolean flag at its default value
                PagedListViewModel.handlePageData$default(FollowUserPresenter.this, multiPageEntity, false, 2, null);
            }

            @Override
            public void onFailure(String str) {
                if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 6594, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Goes through the static helper so the error is posted on the outer presenter
                // rather than on the anonymous observer.
                showLoadError(FollowUserPresenter.this, str);
            }
        });
    }

    /**
     * Static entry point that forwards the message to postError on the given presenter; the
     * observer in requestPage passes FollowUserPresenter.this.
     */
    public static final void showLoadError(FollowUserPresenter followUserPresenter, String str) {
        if (PatchProxy.proxy(new Object[]{followUserPresenter, str}, null, changeQuickRedirect, true, 6591, new Class[]{FollowUserPresenter.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        followUserPresenter.postError(str);
    }

    @Override
    public void clearDisposables() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6590, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The base class's subscriptions are released first, then the repository's, so clearing
        // the presenter releases both sets.
        super.clearDisposables();
        repository.clearDisposables();
    }



    public final FollowViewModel getRepository() {
        return repository;
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
