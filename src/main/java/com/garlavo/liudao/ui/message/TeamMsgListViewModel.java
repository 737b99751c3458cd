/*
 * Loads paged TeamMsgEntity lists for one tab. requestPage sends page3 and the base class's page
 * number to TeamMsgApi, wraps the request with ioToMainThread, and passes the subscription to
 * addDisposable. A page result goes to the base class's page handler, and a failure goes to
 * postError through the static accessor that the local observer calls. page3 has no initial value,
 * so requests use 0 until a page sets it.
 */
package com.garlavo.liudao.ui.message;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.TeamMsgApi;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamMsgEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.disposables.Disposable;

public final class TeamMsgListViewModel extends PagedListViewModel<TeamMsgEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The list's tab sent with each request (TeamMsgPagerAdapter's business_type), set by each page.
     */
    public int page3;

    // Lets the observer below reach the inherited error handler.
    public static final void access$handleError(TeamMsgListViewModel viewModel, String message) {
        // Static, so the view model comes in as an argument; if a patch handles the call,
        // postError is not reached.
        if (!PatchProxy.proxy(new Object[]{viewModel, message}, null, changeQuickRedirect, true, 5595,
                new Class[]{TeamMsgListViewModel.class, String.class}, Void.TYPE).isSupported) {
            viewModel.postError(message);
        }
    }

    @Override
    public void requestPage() {
        // Nothing is requested when a patch handles the call.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5594, new Class[0], Void.TYPE).isSupported) {
            // ResultObserver is used as a raw type, so the Object onSuccess below is the override,
            // and it forwards to the typed overload.
            final class PageObserver extends ResultObserver {
                public static ChangeQuickRedirect changeQuickRedirect;

                PageObserver() {}

                public void onSuccess(MultiPageEntity<TeamMsgEntity> entity) {
                    if (!PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 5596,
                            new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                        // The whole MultiPageEntity goes to the base class's page handler, which
                        // owns the paging state.
                        PagedListViewModel.handlePageData$default(TeamMsgListViewModel.this, entity, false, 2, null);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5597,
                            new Class[]{Object.class}, Void.TYPE).isSupported) {
                        // The cast is unchecked, so a response that is not a MultiPageEntity
                        // throws ClassCastException here.
                        onSuccess((MultiPageEntity) o);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 5598,
                            new Class[]{String.class}, Void.TYPE).isSupported) {
                        TeamMsgListViewModel.access$handleError(TeamMsgListViewModel.this, message);
                    }
                }
            }
            // The tab in page3 comes first and the page number second; for example, tab 2 at page
            // 1 asks for the first page of tab 2.
            addDisposable((Disposable) ShareDateUtilsKt.ioToMainThread(new TeamMsgApi().getTeamMsgList(this.page3, getPage()))
                    .subscribeWith(new PageObserver()));
        }
    }
}
