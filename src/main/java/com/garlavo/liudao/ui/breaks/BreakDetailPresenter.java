/*
 * Backs a break detail screen: a paged list of submissions (BreakSubmitEntity) plus the break's
 * header, title and actions. requestPage fetches the detail for breakId, sortType and the current
 * page. It publishes the header to getDetail, passes the submissions page to handlePageData, and
 * updates the title and the has-publishes flag. Each action method builds a model request, runs it
 * through ioToMainThread and registers it with addDisposable. Results go either to a dedicated
 * live data or to a logging observer. breakId and sortType must be set before requestPage reads
 * them, and a PaymentViewModel is created lazily and cleared with this presenter.
 */
package com.garlavo.liudao.ui.breaks;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.ShareDateUtilsKt;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.base.PaymentViewModel;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.TextTypeEntry;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakDetailModel;
import com.garlavo.liudao.model.BreakListModel;
import com.garlavo.liudao.model.BreakPublishModel;
import com.garlavo.liudao.model.entity.BreakDetailEntity;
import com.garlavo.liudao.model.entity.BreakListEntity;
import com.garlavo.liudao.model.entity.BreakSubmitEntity;

import io.reactivex.Observable;

public final class BreakDetailPresenter extends PagedListViewModel<BreakSubmitEntity> {
    private final MutableLiveData<BreakListEntity> detailLive = new MutableLiveData<>();
    private final MutableLiveData<String> titleLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasPublishesLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> pageLive = new MutableLiveData<>();

    private final MutableLiveData<Object> submitResultLive = new MutableLiveData<>();

    private PaymentViewModel presenter;

    /**
     * Sort order sent to the detail request alongside the page number (1 newest first, 2 most
     * viewed); loadPage only reports the new value through getAnonymousLive and leaves this field
     * unchanged.
     */
    public int sortType = 1;

    /**
     * requestPage reads this field directly, so it must be assigned before the first page is
     * requested.
     */
    public String breakId;

    /**
     * Calls setBreakAnonymous with the id and page. On success it emits the page argument it was
     * given, not anything taken from the response.
     */
    public final void loadPage(final String breakId, final int page) {
        BreakListModel model = new BreakListModel();
        Observable<HttpResult<Object>> http = model.setBreakAnonymous(breakId, page);
        Observable<HttpResult<Object>> scheduled = http == null ? null : ShareDateUtilsKt.ioToMainThread(http);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getAnonymousLive().setValue(page);
                    }

                    @Override
                    public void onFailure(String message) {
                        getMessageLiveData().setValue(message);
                    }
                }));
    }

    public final void toggleCollect(String breakId, int type, boolean isCollect) {
        // The RxBus event is posted only when collecting, and before the request is sent, so
        // listeners hear of it whatever the server answers. Type 1 stays 1 and any other value
        // becomes 0; for example, type 2 posts 0.
        if (isCollect) {
            TextTypeEntry textTypeEntry = new TextTypeEntry();
            textTypeEntry.text = breakId;
            textTypeEntry.type = type == 1 ? 1 : 0;
            RxBus.getInstance().post(textTypeEntry);
        }

        // The favorite request is sent whether collecting or not. Its outcome is only logged by
        // CollectObserver, so no live data changes on failure.
        BreakListModel model = new BreakListModel();
        Observable<HttpResult<Object>> http = model.favoriteBreak(breakId, type);
        Observable<HttpResult<Object>> scheduled = http == null ? null : ShareDateUtilsKt.ioToMainThread(http);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new CollectObserver(breakId)));
    }

    /**
     * Sends a comment with its star rating. Success is set on the shared event live data and
     * failure on the message live data.
     */
    public final void sendComment(String breakId, String comment, int star) {
        BreakPublishModel model = new BreakPublishModel();
        Observable<HttpResult<Object>> http = model.evaluate(breakId, comment, star);
        Observable<HttpResult<Object>> scheduled = http == null ? null : ShareDateUtilsKt.ioToMainThread(http);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getEventLiveData().setValue(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        getMessageLiveData().setValue(message);
                    }
                }));
    }

    /**
     * The praise result is only logged by LikeObserver. The screen is not told whether the like
     * succeeded.
     */
    public final void likePublish(String breakId) {
        BreakPublishModel model = new BreakPublishModel();
        Observable<HttpResult<Object>> response = model.praise(breakId);
        Observable<HttpResult<Object>> scheduled = response == null ? null : ShareDateUtilsKt.ioToMainThread(response);
        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new LikeObserver(breakId)));
    }

    /**
     * Calls appeal and reports success on getSubmitResult rather than the event live data, so
     * observers can tell it apart from a comment result.
     */
    public final void submitBreak(String breakId) {
        BreakPublishModel model = new BreakPublishModel();
        Observable<HttpResult<Object>> response = model.appeal(breakId);
        Observable<HttpResult<Object>> scheduled = response == null ? null : ShareDateUtilsKt.ioToMainThread(response);

        addDisposable(scheduled == null ? null : scheduled
                .subscribeWith(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getSubmitResult().setValue(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        getMessageLiveData().setValue(message);
                    }
                }));
    }

    @Override
    public void requestPage() {
        // This subscription is not passed to addDisposable, unlike the action requests. The page
        // number comes from getPage in the paging base class.
        ShareDateUtilsKt.ioToMainThread(new BreakDetailModel().getBreakDetail(breakId, sortType, getPage()))
                .subscribeWith(new ResultObserver<BreakDetailEntity>() {
                    @Override
                    public void onSuccess(BreakDetailEntity result) {
                        // A null result gives a null header and passes a null page to
                        // handlePageData.
                        getDetail().setValue(result == null ? null : result.getDetail());
                        handlePageData(result == null ? null : result.getPublishes(), false);
                        // The total count is concatenated into the title, e.g. 12 becomes "(12)".
                        // If the result or its publishes is null, the text "null" is concatenated
                        // instead.
                        getTitle().setValue("全部投稿 (" +
                                (result == null || result.getPublishes() == null ? null : result.getPublishes().getTotalCount()) + ')');

                        // Read after handlePageData has run, so it reflects the items as that call
                        // left them.
                        getHasPublishes().setValue(getItems().size() > 0);
                    }

                    @Override
                    public void onFailure(String message) {
                        postError(message);
                    }
                });
    }

    public final MutableLiveData<BreakListEntity> getDetail() {
        return detailLive;
    }

    public final MutableLiveData<String> getTitle() {
        return titleLive;
    }

    public final MutableLiveData<Boolean> getHasPublishes() {
        return hasPublishesLive;
    }

    /**
     * Holds the page number emitted by loadPage.
     */
    public final MutableLiveData<Integer> getAnonymousLive() {
        return pageLive;
    }

    public final MutableLiveData<Object> getSubmitResult() {
        return submitResultLive;
    }

    /**
     * Created on first access. After clearDisposables resets the field, the next call builds a
     * fresh instance.
     */
    public final PaymentViewModel getPresenter() {
        if (presenter == null) {
            presenter = new PaymentViewModel();
        }
        return presenter;
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        // getPresenter creates an instance when none exists, so the null check always passes. The
        // field is then reset so later access starts over.
        PaymentViewModel paymentViewModel = getPresenter();
        if (paymentViewModel != null) {
            paymentViewModel.clearDisposables();
        }
        presenter = null;
    }
}
