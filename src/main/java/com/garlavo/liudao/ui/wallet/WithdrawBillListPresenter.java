/*
 * Fetches one page of withdrawal bill records each time the paging base class calls requestPage,
 * using the page number that base class tracks. The request runs off the main thread, and its
 * outcome comes back on the main thread either as page data for handlePageData or as an error
 * message for postError.
 */
package com.garlavo.liudao.ui.wallet;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.WithdrawModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.WithdrawBillEntity;

public final class WithdrawBillListPresenter extends PagedListViewModel<WithdrawBillEntity> {

    @Override
    public void requestPage() {
        RxUtils.ioToMainThread(new WithdrawModel().getWithdrawBillList(getPage()))
                .subscribeWith(new ResultObserver<MultiPageEntity<WithdrawBillEntity>>() {
                    @Override
                    public void onSuccess(MultiPageEntity<WithdrawBillEntity> pageData) {
                        handlePageData(pageData, false);
                    }

                    @Override
                    public void onFailure(String error) {
                        WithdrawBillListPresenter.this.postError(error);
                    }
                });
    }
}
