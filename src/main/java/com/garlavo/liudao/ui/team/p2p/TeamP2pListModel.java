package com.garlavo.liudao.ui.team.p2p;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.TeamP2PApi;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamP2PListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observer;

/**
 * Pages through the team P2P list. The paging and page handling live in PagedListViewModel; this
 * class only issues the request for one page.
 */
public final class TeamP2pListModel extends PagedListViewModel<TeamP2PListEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;
    public int type = 1;

    @Override
    public void requestPage() {
        // If a Robust patch supplies this method, the patched version runs and the body below is
        // skipped.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7521, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The request runs on the IO thread and its result is delivered on the main thread, so
        // observers may set LiveData values directly. type is read when the request is built, so
        // changing it later does not affect a request already sent.
        RxUtils.ioToMainThread(new TeamP2PApi().getTeamP2PList(this.type, this.getPage())).subscribeWith((Observer) (new ResultObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onPageLoaded(MultiPageEntity<TeamP2PListEntity> data) {
                if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7523, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The page is passed on with the optional flag at its default: in the $default
                // convention, mask 2 selects the default for the third argument, so the false
                // given here is replaced.
                handlePageData$default(TeamP2pListModel.this, data, false, 2, null);
            }

            @Override
            public void onFailure(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7525, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Failure is routed through the static helper so that a patch on handleError can
                // intercept it too.
                TeamP2pListModel.handleError(TeamP2pListModel.this, message);
            }

            @Override
            public void onSuccess(Object value) {
                if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7524, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The result is cast unchecked. A payload that is not a MultiPageEntity throws
                // here and is never posted.
                this.onPageLoaded((MultiPageEntity) value);
            }
        }));
    }

    // Static accessor so the inner observer can post the error on the model.
    public static final void handleError(TeamP2pListModel model, String message) {
        if (!PatchProxy.proxy(new Object[]{model, message}, null, changeQuickRedirect, true, 7522, new Class[]{TeamP2pListModel.class, String.class}, Void.TYPE).isSupported) {
            model.postError(message);
        }
    }
}
