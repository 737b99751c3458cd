/*
 * Loads pages of break submissions for the current submitType and lets the user like or appeal a
 * single submission. requestPage asks BreakPublishModel for the list at getPage(), hands each
 * successful page to the inherited paging logic and routes failures to postError. likeBreak only
 * logs its result through BreakLikeObserver, while submitBreak publishes success to the event
 * LiveData and failure text to the message LiveData. Both single-item calls register their
 * observers with addDisposable so they can be cancelled along with the view model.
 */
package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BreakPublishModel;
import com.garlavo.liudao.model.entity.BreakSubmitEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;

/**
 * Paged list of break submissions. The list's submit type is submitType, which the caller sets
 * before requestPage runs.
 */
public final class BreakSubmitPresenter
  extends PagedListViewModel<BreakSubmitEntity>
{
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Read afresh on every requestPage call, so a change takes effect with the next page request.
   */
  public int submitType;

  // Bridge that lets the page observer reach the inherited failure handler
  public static final void access$onRequestFailed(BreakSubmitPresenter paramPresenter, String paramString)
  {
    if (!PatchProxy.proxy(new Object[] { paramPresenter, paramString }, null, changeQuickRedirect, true, 3684, new Class[] { BreakSubmitPresenter.class, String.class }, void.class).isSupported) {
      paramPresenter.postError(paramString);
    }
  }

  public final void likeBreak(String paramString)
  {
    if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 3682, new Class[] { String.class }, void.class).isSupported)
    {
      // praise takes the submission id; the same id is handed to BreakLikeObserver so the success
      // log can name it.
      Observable<HttpResult<Object>> localObject2 = new BreakPublishModel().praise(paramString);
      Observable localObject1;
      BreakLikeObserver localDisposableObserver;
      // A null from either the model or RxUtils.ioToMainThread skips the subscription, and null is
      // then passed to addDisposable.
      if ((localObject2 != null) && ((localObject1 = RxUtils.ioToMainThread(localObject2)) != null)) {
        localDisposableObserver = (BreakLikeObserver)localObject1.subscribeWith(new BreakLikeObserver(paramString));
      } else {
        localDisposableObserver = null;
      }
      addDisposable(localDisposableObserver);
    }
  }

  public final void submitBreak(String paramString)
  {
    if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 3683, new Class[] { String.class }, void.class).isSupported)
    {
      // appeal sends the id; unlike likeBreak, its outcome is surfaced to the UI instead of only
      // being logged.
      Observable<HttpResult<Object>> localObject2 = new BreakPublishModel().appeal(paramString);
      Observable localObject1;
      final class SubmitBreakObserver
        extends ResultObserver<Object>
      {
        public static ChangeQuickRedirect changeQuickRedirect;

        SubmitBreakObserver() {}

        @Override
        public void onSuccess(Object paramObject)
        {
          if (!PatchProxy.proxy(new Object[] { paramObject }, this, changeQuickRedirect, false, 3685, new Class[] { Object.class }, void.class).isSupported) {
            // The raw response object is forwarded unchanged, so observers of getEventLiveData
            // receive whatever payload the appeal returned.
            BreakSubmitPresenter.this.getEventLiveData().setValue(paramObject);
          }
        }

        @Override
        public void onFailure(String paramString)
        {
          if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 3686, new Class[] { String.class }, void.class).isSupported) {
            BreakSubmitPresenter.this.getMessageLiveData().setValue(paramString);
          }
        }
      }
      SubmitBreakObserver localDisposableObserver;
      if ((localObject2 != null) && ((localObject1 = RxUtils.ioToMainThread(localObject2)) != null)) {
        localDisposableObserver = (SubmitBreakObserver)localObject1.subscribeWith(new SubmitBreakObserver());
      } else {
        localDisposableObserver = null;
      }
      addDisposable(localDisposableObserver);
    }
  }

  @Override
  public void requestPage()
  {
    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3681, new Class[0], void.class).isSupported) {
      // The request combines submitType with the page number from the inherited getPage().
      RxUtils.ioToMainThread(new BreakPublishModel().getBreakSubmitList(this.submitType, getPage())).subscribeWith(new ResultObserver()
      {
        public static ChangeQuickRedirect changeQuickRedirect;

        // Typed handler reached from onSuccess(Object) after a cast; a null entity is passed on to
        // the paging handler as is.
        public void onSuccess(MultiPageEntity<BreakSubmitEntity> paramEntity)
        {
          if (!PatchProxy.proxy(new Object[] { paramEntity }, this, changeQuickRedirect, false, 3689, new Class[] { MultiPageEntity.class }, void.class).isSupported) {
            PagedListViewModel.handlePageData$default(BreakSubmitPresenter.this, paramEntity, false, 2, null);
          }
        }

        @Override
        public void onSuccess(Object paramObject)
        {
          if (!PatchProxy.proxy(new Object[] { paramObject }, this, changeQuickRedirect, false, 3690, new Class[] { Object.class }, void.class).isSupported) {
            // The generic callback casts to MultiPageEntity and delegates to the typed overload; a
            // payload of another type would throw ClassCastException.
            onSuccess((MultiPageEntity)paramObject);
          }
        }

        @Override
        public void onFailure(String paramString)
        {
          if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 3691, new Class[] { String.class }, void.class).isSupported) {
            // Page failures go to the paging base class's postError, not to the message LiveData
            // used by submitBreak.
            BreakSubmitPresenter.access$onRequestFailed(BreakSubmitPresenter.this, paramString);
          }
        }
      });
    }
  }
}
