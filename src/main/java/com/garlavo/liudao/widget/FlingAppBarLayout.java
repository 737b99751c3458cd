/*
 * Attaches a custom behavior to this AppBarLayout subclass. With it, flings from a nested
 * scrolling child move the bar in the direction of the last drag, and non-touch nested scrolling
 * stops once the bar reaches either edge. onNestedPreScroll records the drag direction in
 * isScrollingDown, and handleFling later reads it to correct the sign of the fling velocity. Both
 * scroll callbacks pass their dy to stopNestedScrollAtEdge, and the two fling overrides delegate
 * to the public handlePreFling and handleFling. In every method, a PatchProxy.proxy result with
 * isSupported set replaces the rest of the body.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * The annotation makes CoordinatorLayout use FlingAppBarBehavior for this view when no other
 * behavior is set in its layout params.
 */
@CoordinatorLayout.DefaultBehavior(FlingAppBarLayout.FlingAppBarBehavior.class)
public class FlingAppBarLayout extends AppBarLayout {
    public FlingAppBarLayout(Context context) {
        super(context);
    }

    public FlingAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class FlingAppBarBehavior extends AppBarLayout.Behavior {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Direction of the most recent pre-scroll: true when dy was positive, false when it was
         * negative or zero. handleFling reads it.
         */
        private boolean isScrollingDown;

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
            if (PatchProxy.proxy(new Object[]{coordinatorLayout, child, target, new Integer(dx), new Integer(dy), consumed, new Integer(type)}, this, changeQuickRedirect, false, 8142, new Class[]{CoordinatorLayout.class, AppBarLayout.class, View.class, Integer.TYPE, Integer.TYPE, int[].class, Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            // Uses the dy the child requested, not the part super wrote into consumed.
            isScrollingDown = dy > 0;
            stopNestedScrollAtEdge(dy, child, target, type);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            if (PatchProxy.proxy(new Object[]{coordinatorLayout, child, target, new Integer(dxConsumed), new Integer(dyConsumed), new Integer(dxUnconsumed), new Integer(dyUnconsumed), new Integer(type)}, this, changeQuickRedirect, false, 8143, new Class[]{CoordinatorLayout.class, AppBarLayout.class, View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            // Only the unconsumed remainder is tested, so a step the bar fully absorbed
            // (dyUnconsumed 0) never stops the scroll here.
            stopNestedScrollAtEdge(dyUnconsumed, child, target, type);
        }

        @Override
        public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{coordinatorLayout, child, target, new Float(velocityX), new Float(velocityY)}, this, changeQuickRedirect, false, 8145, new Class[]{CoordinatorLayout.class, View.class, View.class, Float.TYPE, Float.TYPE}, Boolean.TYPE);
            return result.isSupported ? ((Boolean) result.result).booleanValue() : handlePreFling(coordinatorLayout, (AppBarLayout) child, target, velocityX, velocityY);
        }

        @Override
        public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{coordinatorLayout, child, target, new Float(velocityX), new Float(velocityY), new Byte(consumed ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8146, new Class[]{CoordinatorLayout.class, View.class, View.class, Float.TYPE, Float.TYPE, Boolean.TYPE}, Boolean.TYPE);
            return result.isSupported ? ((Boolean) result.result).booleanValue() : handleFling(coordinatorLayout, (AppBarLayout) child, target, velocityX, velocityY, consumed);
        }



        /**
         * Stops only non-touch nested scrolling (type 1, ViewCompat.TYPE_NON_TOUCH); touch drags
         * pass through. Example: with a total scroll range of 300, an offset of -300 and dy 15,
         * the bar is already collapsed and being pushed further, so the target's nested scroll is
         * stopped. An offset of 0 with dy -15 is the expanded edge.
         */
        private void stopNestedScrollAtEdge(int dy, AppBarLayout abl, View target, int type) {
            if (PatchProxy.proxy(new Object[]{new Integer(dy), abl, target, new Integer(type)}, this, changeQuickRedirect, false, 8144, new Class[]{Integer.TYPE, AppBarLayout.class, View.class, Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            if (type == 1) {
                int currentOffset = getTopAndBottomOffset();
                if ((dy < 0 && currentOffset == 0) || (dy > 0 && currentOffset == (-abl.getTotalScrollRange()))) {
                    ViewCompat.stopNestedScroll(target, type);
                }
            }
        }

        /**
         * Adds nothing beyond the base pre-fling, so its result is whatever AppBarLayout.Behavior
         * returns.
         */
        public boolean handlePreFling(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, @NonNull View target, float velocityX, float velocityY) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, abl, target, new Float(velocityX), new Float(velocityY)}, this, changeQuickRedirect, false, 8140, new Class[]{CoordinatorLayout.class, AppBarLayout.class, View.class, Float.TYPE, Float.TYPE}, Boolean.TYPE);
            return result.isSupported ? ((Boolean) result.result).booleanValue() : super.onNestedPreFling(parent, abl, target, velocityX, velocityY);
        }

        public boolean handleFling(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, abl, target, new Float(velocityX), new Float(velocityY), new Byte(consumed ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8141, new Class[]{CoordinatorLayout.class, AppBarLayout.class, View.class, Float.TYPE, Float.TYPE, Boolean.TYPE}, Boolean.TYPE);
            if (result.isSupported) {
                return ((Boolean) result.result).booleanValue();
            }
            // Make the fling direction follow the last nested scroll direction
            if ((velocityY > 0.0f && !isScrollingDown) || (velocityY < 0.0f && isScrollingDown)) {
                velocityY = -velocityY;
            }
            boolean nestedConsumed;
            // For a downward fling on a RecyclerView, the consumed flag is recomputed from the
            // adapter position of the first laid-out child. Position 5 gives true and position 2
            // gives false, so the base behavior sees the fling as unconsumed only while positions
            // 0 to 3 lead the list. Other targets, and upward flings, keep the child's own flag.
            if ((target instanceof RecyclerView) && velocityY < 0.0f) {
                RecyclerView recyclerView = (RecyclerView) target;
                nestedConsumed = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 3;
            } else {
                nestedConsumed = consumed;
            }
            // velocityX goes through unchanged; only velocityY and the consumed flag are adjusted.
            return super.onNestedFling(parent, abl, target, velocityX, velocityY, nestedConsumed);
        }
    }
}
