/*
 * Turns wheel message codes into actions on the UI thread: 1000 redraws, 2000 starts a FLING
 * smooth scroll and 3000 reports the selected item. Other codes are ignored.
 */
package com.renvafen.pickerview.lib;

import android.os.Handler;
import android.os.Message;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 滚动消息处理
 */
public final class WheelViewHandler extends Handler {

  public static ChangeQuickRedirect changeQuickRedirect;
  final WheelView wheelView;

  /**
   * The no-argument Handler constructor binds to the looper of the thread that creates it, so that
   * thread runs handleMessage.
   */
  WheelViewHandler(WheelView wheelview) {
    this.wheelView = wheelview;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (!PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 9508,
        new Class[]{Message.class}, Void.TYPE).isSupported) {
      switch (msg.what) {
        case 1000:
          this.wheelView.invalidate();
          return;
        case 2000:
          this.wheelView.smoothScroll(WheelView.ACTION.FLING);
          return;
        case 3000:
          this.wheelView.onItemSelected();
          return;
        default:
          return;
      }
    }
  }
}
