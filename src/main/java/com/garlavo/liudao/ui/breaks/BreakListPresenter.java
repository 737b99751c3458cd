package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakListModel;
import com.garlavo.liudao.model.entity.BreakListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BreakListPresenter extends BreakListViewModel {

    @Override
    public void requestPage() {
        // The request carries the tab's filter (status) with the page, read from the cache on the
        // first load; a success hands the page to the base class, a failure goes to the shared
        // error handling.
        ShareDateUtilsKt.ioToMainThread(new BreakListModel().getBreakCollectList(getStatus(), getPage(), isFirstLoad()))
                .subscribeWith(new ResultObserver<MultiPageEntity<BreakListEntity>>() {
                    @Override
                    public void onSuccess(MultiPageEntity<BreakListEntity> result) {
                        handlePageData(result, false);
                    }

                    @Override
                    public void onFailure(String message) {
                        postError(message);
                    }
                });
    }
}
