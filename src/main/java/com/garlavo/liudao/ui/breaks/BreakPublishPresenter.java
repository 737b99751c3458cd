/*
 * Loads the information needed for the publish form and submits a new break post. loadPublish
 * fetches a BreakPublishEntity through RatingApi and sets it on getPublishInfo. publishBreak sends
 * content, type, price, album and branch, and sets the returned string on getMessage. Failures
 * from both go to the base class's getMessageLiveData. A PaymentViewModel is created lazily and
 * cleared along with this presenter.
 */
package com.garlavo.liudao.ui.breaks;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.PaymentViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.RatingApi;
import com.garlavo.liudao.model.entity.BreakPublishEntity;

import io.reactivex.Observable;

public final class BreakPublishPresenter extends BaseViewModel {
    private final MutableLiveData<BreakPublishEntity> publishLive = new MutableLiveData<>();
    private final MutableLiveData<String> messageLive = new MutableLiveData<>();

    private PaymentViewModel presenter;

    public final PaymentViewModel getPresenter() {
        if (presenter == null) {
            presenter = new PaymentViewModel();
        }
        return presenter;
    }

    public final void loadPublish() {
        RatingApi api = new RatingApi();
        Observable<HttpResult<BreakPublishEntity>> http = api.getBreakPublishInfo();
        // This subscription is not registered with addDisposable. The returned observable is used
        // without the null check that publishBreak applies.
        ShareDateUtilsKt.ioToMainThread(http).subscribeWith(new ResultObserver<BreakPublishEntity>() {
            @Override
            public void onSuccess(BreakPublishEntity result) {
                getPublishInfo().setValue(result);
            }

            @Override
            public void onFailure(String message) {
                getMessageLiveData().setValue(message);
            }
        });
    }

    /**
     * price is a boxed Double, so a null price is passed through to the request unchanged.
     */
    public final void publishBreak(String content, int contentType, Double price,
                                   int albumId, int type, int branchType) {
        RatingApi api = new RatingApi();
        Observable<HttpResult<String>> publish = api.publishBreak(content, contentType, price, albumId, type, branchType);
        // A null observable from publishBreak means no subscription, and addDisposable receives
        // null.
        Observable<HttpResult<String>> scheduled = publish == null ? null : ShareDateUtilsKt.ioToMainThread(publish);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new ResultObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The success string goes to this class's own message live data. Failures
                        // use the base class's, so observers can separate the two outcomes.
                        getMessage().setValue(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        getMessageLiveData().setValue(message);
                    }
                }));
    }

    public final MutableLiveData<String> getMessage() {
        return messageLive;
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        // getPresenter creates an instance if needed, so this clears either the existing or a
        // newly built PaymentViewModel before the field is reset.
        PaymentViewModel paymentViewModel = getPresenter();
        if (paymentViewModel != null) {
            paymentViewModel.clearDisposables();
        }
        presenter = null;
    }

    public final MutableLiveData<BreakPublishEntity> getPublishInfo() {
        return publishLive;
    }
}
