/*
 * Backs a comment's reply screen: requestPage loads the comment detail and one page of its
 * replies, and submitReply posts a new reply. A page response fills three places: the detail
 * LiveData, the inherited paged list with the follow replies, and the title LiveData with a label
 * that ends in the total reply count. A successful reply is published through newReply, broadcast
 * on RxBus as a CommentReplyEvent, and clears CommentReplyDialog's saved draft. commentId is read
 * on every page request, so it needs to be set before requestPage runs.
 */
package com.garlavo.liudao.ui.dynamic;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.event.CommentReplyEvent;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.CommentDetailModel;
import com.garlavo.liudao.model.CommentApi;
import com.garlavo.liudao.model.entity.CommentDetailEntity;
import com.garlavo.liudao.model.entity.CommentReplyEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.widget.CommentReplyDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;

public final class CommentReplyPresenter
  extends PagedListViewModel<CommentReplyEntity>
{
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Set from each page response; it becomes null when the response itself is null.
   */
  private final MutableLiveData<CommentReplyEntity> detail = new MutableLiveData<>();
  public String commentId;
  /**
   * Receives each reply that submitReply posted successfully.
   */
  private final MutableLiveData<CommentReplyEntity> newReply = new MutableLiveData<>();
  /**
   * Label made of a fixed prefix, the total reply count and a closing parenthesis, rebuilt on
   * every page response.
   */
  private final MutableLiveData<String> replyTitle = new MutableLiveData<>();

  // Bridge that lets the page observer reach the inherited failure handler
  public static final void access$onRequestFailed(CommentReplyPresenter paramPresenter, String paramString)
  {
    if (!PatchProxy.proxy(new Object[] { paramPresenter, paramString }, null, changeQuickRedirect, true, 4183, new Class[] { CommentReplyPresenter.class, String.class }, void.class).isSupported) {
      paramPresenter.postError(paramString);
    }
  }

  // Default-argument bridge: bit 0 nulls the first string, bit 1 the second
  public static void submitReply$default(CommentReplyPresenter paramPresenter, String bubbleId, String commentId, String content, Integer privacyType, Integer privacyMessage, int mask, Object paramObject)
  {
    if (!PatchProxy.proxy(new Object[] { paramPresenter, bubbleId, commentId, content, privacyType, privacyMessage, new Integer(mask), paramObject }, null, changeQuickRedirect, true, 4182, new Class[] { CommentReplyPresenter.class, String.class, String.class, String.class, Integer.class, Integer.class, int.class, Object.class }, void.class).isSupported) {
      paramPresenter.submitReply((mask & 1) != 0 ? (String)null : bubbleId, (mask & 2) != 0 ? (String)null : commentId, content, privacyType, privacyMessage);
    }
  }

  /**
   * bubbleId and commentId may arrive as null, since the default bridge above passes null for
   * either; content and the two privacy values go to CommentApi.postComment unchanged.
   */
  public final void submitReply(String bubbleId, String commentId, String content, Integer privacyType, Integer privacyMessage)
  {
    if (!PatchProxy.proxy(new Object[] { bubbleId, commentId, content, privacyType, privacyMessage }, this, changeQuickRedirect, false, 4181, new Class[] { String.class, String.class, String.class, Integer.class, Integer.class }, void.class).isSupported)
    {
      Observable<HttpResult<CommentReplyEntity>> localObject2 = new CommentApi().postComment(bubbleId, commentId, content, privacyType, privacyMessage);
      Observable localObject1;
      final class SubmitReplyObserver
        extends ResultObserver
      {
        public static ChangeQuickRedirect changeQuickRedirect;

        SubmitReplyObserver() {}

        public void onSuccess(CommentReplyEntity paramEntity)
        {
          if (!PatchProxy.proxy(new Object[] { paramEntity }, this, changeQuickRedirect, false, 4184, new Class[] { CommentReplyEntity.class }, void.class).isSupported)
          {
            // Publishing both locally and on RxBus lets this screen and any other subscriber to
            // CommentReplyEvent react to the new reply.
            CommentReplyPresenter.this.getNewReply().setValue(paramEntity);
            RxBus.getInstance().post(new CommentReplyEvent(paramEntity));
            // The saved draft is cleared only on success, so text typed before a failed post stays
            // in CommentReplyDialog.
            CommentReplyDialog.Companion.setSavedDraft((String)null);
          }
        }

        @Override
        public void onSuccess(Object paramObject)
        {
          if (!PatchProxy.proxy(new Object[] { paramObject }, this, changeQuickRedirect, false, 4185, new Class[] { Object.class }, void.class).isSupported) {
            // The generic callback casts to CommentReplyEntity and delegates to the typed overload
            // above.
            onSuccess((CommentReplyEntity)paramObject);
          }
        }

        @Override
        public void onFailure(String paramString)
        {
          if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 4186, new Class[] { String.class }, void.class).isSupported) {
            // Submit failures appear as a message, while page-load failures below go through
            // postError instead.
            CommentReplyPresenter.this.getMessageLiveData().setValue(paramString);
          }
        }
      }
      SubmitReplyObserver localDisposableObserver;
      if ((localObject2 != null) && ((localObject1 = RxUtils.ioToMainThread(localObject2)) != null)) {
        localDisposableObserver = (SubmitReplyObserver)localObject1.subscribeWith(new SubmitReplyObserver());
      } else {
        localDisposableObserver = null;
      }
      addDisposable(localDisposableObserver);
    }
  }

  @Override
  public void requestPage()
  {
    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4180, new Class[0], void.class).isSupported)
    {
      // The last known coordinates are boxed Double values read from the application instance and
      // passed on without a null check.
      Double d1 = LiuDaoApplication.Companion.getInstance().getLastLatitude();
      Double d2 = LiuDaoApplication.Companion.getInstance().getLastLongitude();
      // getCommentDetail receives longitude (d2) before latitude (d1), followed by the page number
      // from getPage().
      RxUtils.ioToMainThread(new CommentDetailModel().getCommentDetail(this.commentId, d2, d1, getPage())).subscribeWith(new ResultObserver()
      {
        public static ChangeQuickRedirect changeQuickRedirect;

        public void onSuccess(CommentDetailEntity paramEntity)
        {
          Long localLong = null;
          if (!PatchProxy.proxy(new Object[] { paramEntity }, this, changeQuickRedirect, false, 4187, new Class[] { CommentDetailEntity.class }, void.class).isSupported)
          {
            // Both lines are null-safe: a null response sets the detail to null and passes null to
            // the paging handler.
            CommentReplyPresenter.this.getDetail().setValue(paramEntity != null ? paramEntity.getDetail() : null);
            PagedListViewModel.handlePageData$default(CommentReplyPresenter.this, paramEntity != null ? paramEntity.getFollows() : null, false, 2, null);
            MutableLiveData<String> localTitle = CommentReplyPresenter.this.getReplyTitle();
            // The prefix is appended before the count is looked up, so a missing count still
            // produces a complete label.
            StringBuilder localBuilder = new StringBuilder().append("全部回复 (");
            if (paramEntity != null)
            {
              MultiPageEntity<CommentReplyEntity> localFollows = paramEntity.getFollows();
              if (localFollows != null) {
                localLong = localFollows.getTotalCount();
              }
            }
            // StringBuilder.append on a null Long writes the text null, so a response without
            // follows gives the prefix, then null, then ')'; with a total count of 12 the label
            // ends in 12).
            localTitle.setValue(localBuilder.append(localLong).append(')').toString());
          }
        }

        @Override
        public void onSuccess(Object paramObject)
        {
          if (!PatchProxy.proxy(new Object[] { paramObject }, this, changeQuickRedirect, false, 4188, new Class[] { Object.class }, void.class).isSupported) {
            onSuccess((CommentDetailEntity)paramObject);
          }
        }

        @Override
        public void onFailure(String paramString)
        {
          if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 4189, new Class[] { String.class }, void.class).isSupported) {
            // Page-load failures reach the inherited postError through the static bridge.
            CommentReplyPresenter.access$onRequestFailed(CommentReplyPresenter.this, paramString);
          }
        }
      });
    }
  }

  public final MutableLiveData<CommentReplyEntity> getDetail()
  {
    return this.detail;
  }

  public final MutableLiveData<String> getReplyTitle()
  {
    return this.replyTitle;
  }

  public final MutableLiveData<CommentReplyEntity> getNewReply()
  {
    return this.newReply;
  }
}
