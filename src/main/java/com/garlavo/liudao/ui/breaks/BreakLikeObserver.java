/*
 * Observer for a like request on a break submission; it only logs the outcome, writing the failure
 * text as an error or the stored message as info, and changes no view state.
 */
package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class BreakLikeObserver
  extends ResultObserver<Object>
{
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Value supplied by the caller and appended to the success log; likeBreak passes the submission
   * id it liked.
   */
  final String message;

  BreakLikeObserver(String paramString)
  {
    this.message = paramString;
  }

  @Override
  public void onFailure(String paramString)
  {
    if (!PatchProxy.proxy(new Object[] { paramString }, this, changeQuickRedirect, false, 3688, new Class[] { String.class }, void.class).isSupported) {
      LogHelper.error("破冰投稿点赞失败" + paramString);
    }
  }

  @Override
  public void onSuccess(Object paramObject)
  {
    if (!PatchProxy.proxy(new Object[] { paramObject }, this, changeQuickRedirect, false, 3687, new Class[] { Object.class }, void.class).isSupported) {
      LogHelper.info("破冰投稿点赞成功" + this.message);
    }
  }
}
