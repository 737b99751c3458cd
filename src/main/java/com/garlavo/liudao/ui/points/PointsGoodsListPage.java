/*
 * Serves two flows. requestPage loads pages of goods from PointsModel into the paged list, and
 * loadGoods sends an exchange request for one goods id. Paged results go to handlePageData and
 * paging errors go through showError to postError. The exchange result is posted to the event
 * LiveData and its error to the message LiveData, so the two flows report on separate channels.
 * Both requests are switched with ioToMainThread, and each method returns early when PatchProxy
 * reports the call as supported.
 */
package com.garlavo.liudao.ui.points;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.PointsModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.PointsGoodsEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class PointsGoodsListPage extends PagedListViewModel<PointsGoodsEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void requestPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6304, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Same paging flow as the points bill list: the anonymous observer is bound to this page
        // and hands each loaded page to handlePageData with its optional argument left at the
        // default.
        ShareDateUtilsKt.ioToMainThread(new PointsModel().getPointsGoodsList(getPage())).subscribeWith(new ResultObserver<MultiPageEntity<PointsGoodsEntity>>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(MultiPageEntity<PointsGoodsEntity> t) {
                if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 6307, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                PagedListViewModel.handlePageData$default(PointsGoodsListPage.this, t, false, 2, null);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 6309, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PointsGoodsListPage.showError(PointsGoodsListPage.this, errorMsg);
            }
        });
    }

    /**
     * Sends an exchange request for goodsId through PointsModel.exchangePoints. The id is passed
     * through unchanged, with no check made on it here.
     */
    public final void loadGoods(String goodsId) {
        if (PatchProxy.proxy(new Object[]{goodsId}, this, changeQuickRedirect, false, 6305, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Observable<HttpResult<Object>> exchangePoints = new PointsModel().exchangePoints(goodsId);
        Observable mainThreadObservable;
        Disposable disposable;
        // Subscribes only if both the request and its thread-switched form are non-null. Otherwise
        // disposable stays null, and that null is what addDisposable receives.
        if (exchangePoints != null && (mainThreadObservable = ShareDateUtilsKt.ioToMainThread(exchangePoints)) != null) {
            disposable = (Disposable) mainThreadObservable.subscribeWith(new PointsGoodsObserver());
        } else {
            disposable = null;
        }
        addDisposable(disposable);
    }

    private final class PointsGoodsObserver extends ResultObserver<Object> {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(Object result) {
            if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 6310, new Class[]{Object.class}, Void.TYPE).isSupported) {
                return;
            }
            // A successful exchange is signalled through the event LiveData, not through the paged
            // list, so the list is not reloaded here.
            getEventLiveData().setValue(result);
        }

        @Override
        public void onFailure(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 6311, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Exchange failures go to the message LiveData, whereas paging failures go through
            // showError and postError.
            getMessageLiveData().setValue(errorMsg);
        }
    }

    /**
     * Static, so the outer page is passed in explicitly; its PatchProxy check uses a null receiver
     * and true for a static call.
     */
    public static final void showError(PointsGoodsListPage $this, String it) {
        if (PatchProxy.proxy(new Object[]{$this, it}, null, changeQuickRedirect, true, 6306, new Class[]{PointsGoodsListPage.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        $this.postError(it);
    }
}
