/*
 * Timer task that eases a WheelView fling. Each run moves totalScrollY by a tenth of the distance
 * still left and posts 1000 so the handler redraws. It stops the scroll and posts 3000 once at
 * most one pixel is left, or when a non-looping wheel would pass its first or last item.
 */
package com.renvafen.pickerview.lib;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.TimerTask;

/**
 * 滑动
 */
public final class FlingTask extends TimerTask {

  public static ChangeQuickRedirect changeQuickRedirect;
  int distance;
  int remaining;
  final WheelView wheelView;
  int step;

  FlingTask(WheelView wheelview, int i) {
    this.wheelView = wheelview;
    this.distance = i;
    // Integer.MAX_VALUE marks "not started"; the first run swaps it for distance.
    this.remaining = Integer.MAX_VALUE;
    this.step = 0;
  }

  @Override
  public final void run() {
    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9510, new Class[0],
        Void.TYPE).isSupported) {
      if (this.remaining == Integer.MAX_VALUE) {
        this.remaining = this.distance;
      }
      // The cast truncates toward zero, so remaining 45 gives step 4. Below 10 it gives 0, which
      // becomes ±1 so the fling still ends.
      this.step = (int) (((float) this.remaining) * 0.1f);
      if (this.step == 0) {
        if (this.remaining < 0) {
          this.step = -1;
        } else {
          this.step = 1;
        }
      }
      if (Math.abs(this.remaining) <= 1) {
        this.wheelView.stopScroll();
        this.wheelView.handler.sendEmptyMessage(3000);
        return;
      }
      this.wheelView.totalScrollY = this.wheelView.totalScrollY + ((float) this.step);
      if (!this.wheelView.isLoop) {
        float f = this.wheelView.itemHeight;
        float itemsCount = f * (this.wheelView.getItemsCount() - 1 - this.wheelView.initPosition);
        // Bounds are exclusive. With itemHeight 40, 10 items and initPosition 3, only -120 < y <
        // 240 is kept; otherwise the step is undone.
        if (this.wheelView.totalScrollY <= (-this.wheelView.initPosition) * f || this.wheelView.totalScrollY >= itemsCount) {
          this.wheelView.totalScrollY = this.wheelView.totalScrollY - ((float) this.step);
          this.wheelView.stopScroll();
          this.wheelView.handler.sendEmptyMessage(3000);
          return;
        }
      }
      this.wheelView.handler.sendEmptyMessage(1000);
      this.remaining -= this.step;
    }
  }
}
