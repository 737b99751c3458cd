/*
 * When run, reports the wheel's current item to its onItemSelectedListener, and does nothing if no
 * listener is set or the patch proxy takes the call.
 */
package com.renvafen.pickerview.lib;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 选择项监听
 */
public final class ItemSelectRunnable implements Runnable {

  public static ChangeQuickRedirect changeQuickRedirect;
  private final WheelView wheelView;

  ItemSelectRunnable(WheelView wheelview) {
    this.wheelView = wheelview;
  }

  @Override
  public final void run() {
    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9509, new Class[0],
        Void.TYPE).isSupported && this.wheelView.onItemSelectedListener != null) {
      // The item is read when run, not when built, so it reflects where the wheel has settled by
      // then.
      this.wheelView.onItemSelectedListener.onItemSelected(this.wheelView.getCurrentItem());
    }
  }
}
