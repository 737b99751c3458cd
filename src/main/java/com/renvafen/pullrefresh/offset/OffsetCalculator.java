/*
 * Header offset strategy that returns the smaller of two widths: the header width minus the header
 * height, and the header width minus half the footer width and half the header height.
 */
package com.renvafen.pullrefresh.offset;

import com.renvafen.pullrefresh.PullRefreshLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OffsetCalculator implements PullRefreshLayout.OffsetStrategy {

  public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect

  @Override
  public int computeOffset(int moveY, int totalDragDistance, int mHeaderViewHeight, int mHeaderViewWidth, int mFooterViewHeight, int mFooterViewWidth) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{moveY, totalDragDistance, mHeaderViewHeight, mHeaderViewWidth, mFooterViewHeight, mFooterViewWidth}, this, changeQuickRedirect, false, 9613, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Integer.TYPE);
    if (result.isSupported) {
      return ((Integer) result.result).intValue();
    }
    // Example: width 1080, header height 100, footer width 400 gives min(980, 1080-(200+50)) =
    // 830. The halves use integer division, so 101/2 is 50.
    return Math.min(mHeaderViewWidth - mHeaderViewHeight, mHeaderViewWidth - (mFooterViewWidth / 2 + mHeaderViewHeight / 2));
  }
}
