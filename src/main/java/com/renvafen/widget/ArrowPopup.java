/*
 * Popup that places the caller's content next to an anchor view, inside a frame holding an up
 * arrow and a down arrow. setContentView inflates that frame, adds the caller's view into it and
 * hands the frame to BasePopup. calculatePosition then runs three steps in fixed order. First,
 * computeAnchorPosition picks x, y and the side actually used. Second, layoutArrow shows the arrow
 * for that side and shifts it under the anchor's center. Third, applyAnimationStyle picks an
 * animation from the side and the animation mode. The fields anchorCenterX, popupX, popupY and
 * direction carry results from the first step to the other two.
 */
package com.renvafen.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvafen.common.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 带箭头的的浮层
 */
public class ArrowPopup extends BasePopup {
    /**
     * Static hook passed to each PatchProxy.proxy call here; when the call reports isSupported,
     * the proxy's result replaces the rest of the method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private ImageView upArrow;
    private ImageView downArrow;
    private FrameLayout contentLayout;

    /**
     * 首选方向
     */
    private int preferredDirection;
    /**
     * 浮层的显示坐标
     */
    private int popupX = -1, popupY = -1;

    /**
     * Side actually used for the current placement: 0 above the anchor, 1 below it, 2 at the
     * anchor's top or screen-centered with no arrow. It is reset from preferredDirection on each
     * placement and flipped when the preferred side lacks room.
     */
    private int direction;
    /**
     * Used for flexible show animation
     * you can see the implement in the #applyAnimationStyle method
     */
    private int animationMode;
    /**
     * Anchor center's X coordinate,which is used for calculating
     * where arrow should display
     */
    private int anchorCenterX;
    /**
     * Minimum distance between the popup and the left or right
     * edge of the screen
     */
    private int edgeMargin = 0;
    /**
     * Minimum distance kept between the popup and the top or bottom
     * of the screen
     */
    private int verticalMargin = 0;

    /**
     * Applied to the final point: offsetX always; offsetAbove is subtracted only when placed
     * above, and offsetBelow is added only when placed below.
     */
    private int offsetX = 0;
    private int offsetAbove = 0;
    private int offsetBelow = 0;

    public ArrowPopup(Context context) {
        // Defaults to direction 2, which places the popup at the anchor's top without an arrow.
        this(context, 2);
    }

    public ArrowPopup(Context context, int direction) {
        super(context);
        preferredDirection = direction;
        this.direction = preferredDirection;
        // Mode 5 chooses the animation from the anchor's horizontal position.
        this.animationMode = 5;
    }

    /**
     * 设置各种动画（共8种）
     */
    private void applyAnimationStyle(int screenWidth, int anchorCenterX) {
        if (PatchProxy.proxy(new Object[]{new Integer(screenWidth), new Integer(anchorCenterX)}, this, changeQuickRedirect, false, 10338, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (upArrow != null) {
            // Shifts this local copy left by half the arrow width before the quarter tests below;
            // the anchorCenterX field keeps its value.
            anchorCenterX = anchorCenterX - upArrow.getMeasuredWidth() / 2;
        }
        // popup shown above the anchor
        boolean isUp = direction == 0;

        // Any mode other than 1 to 5 leaves the popup window's animation style as it was.
        switch (animationMode) {
            case 1: // left
                popupWindow.setAnimationStyle(isUp ?
                        R.style.UI_Animation_PopUpMenu_Left: R.style.UI_Animation_PopDownMenu_Left);
                break;
            case 3: // center
                popupWindow.setAnimationStyle(isUp ?
                        R.style.UI_Animation_PopUpMenu_Center: R.style.UI_Animation_PopDownMenu_Center);
                break;
            case 2: // right
                popupWindow.setAnimationStyle(isUp ?
                        R.style.UI_Animation_PopUpMenu_Right: R.style.UI_Animation_PopDownMenu_Right);
                break;
            case 4: // top
                popupWindow.setAnimationStyle(isUp ?
                        R.style.UI_Animation_PopUpMenu_Top: R.style.UI_Animation_PopDownMenu_Top);
                break;
            case 5: // chosen from the anchor's horizontal position
                // The screen is split into quarters. With screenWidth 1080, a quarter is 270 and
                // three quarters is 810. An adjusted center of 270 or less animates from the left,
                // 271 to 809 from the center, and 810 or more from the right.
                if (anchorCenterX <= screenWidth / 4) {
                    popupWindow.setAnimationStyle(isUp ?
                            R.style.UI_Animation_PopUpMenu_Left: R.style.UI_Animation_PopDownMenu_Left);
                } else if (anchorCenterX > screenWidth / 4 && anchorCenterX < screenWidth / 4 * 3) {
                    popupWindow.setAnimationStyle(isUp ?
                            R.style.UI_Animation_PopUpMenu_Center: R.style.UI_Animation_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle(isUp ?
                            R.style.UI_Animation_PopUpMenu_Right: R.style.UI_Animation_PopDownMenu_Right);
                }
                break;
        }
    }

    private void setViewVisible(View view, boolean isVisible) {
        if (!PatchProxy.proxy(new Object[]{view, new Byte(isVisible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 10343, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported && view != null) {
            // Hides with INVISIBLE rather than GONE, so a hidden arrow keeps its space in the
            // frame.
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 计算锚点的位置
     * measure anchor view position,and figure out the specific
     * position where pop should display.
     * The pop is displayed on the preferred side of the anchor.
     * If there is not enough space there, it is displayed
     * on the other side
     */
    private void computeAnchorPosition(View anchor) {
        if (PatchProxy.proxy(new Object[]{anchor}, this, changeQuickRedirect, false, 10337, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (anchor != null) {
            int[] location = new int[2];
            //获取在屏幕中的坐标
            anchor.getLocationOnScreen(location);
            //计算中心点
            anchorCenterX = location[0] + (anchor.getWidth() / 2);

            //左半面
            if (anchorCenterX < screenSize.x / 2) {
                // Example: screen 1080 wide, popupWidth 400, edgeMargin 20, anchor center 100. 100
                // - 200 = -100 is not above 20, so popupX becomes 20.
                if (anchorCenterX - popupWidth / 2 > edgeMargin) {
                    popupX = anchorCenterX - popupWidth / 2;
                } else {
                    popupX = edgeMargin;
                }
            } else {
                //右半面
                if (anchorCenterX + popupWidth / 2 < screenSize.x - edgeMargin) {
                    popupX = anchorCenterX - popupWidth / 2;
                } else {
                    popupX = screenSize.x - edgeMargin - popupWidth;
                }
            }
            // Starts from the preferred side each time, so a flip from an earlier placement does
            // not carry over.
            direction = preferredDirection;
            switch (preferredDirection) {
                case 0: // above the anchor
                    //计算Y坐标
                    popupY = location[1] - popupHeight;
                    //判断上面的空余空间是否符合popupHeight
                    if (popupY < verticalMargin) {
                        popupY = location[1] + anchor.getHeight();
                        direction = 1;
                    }
                    break;
                case 1: // below the anchor
                    popupY = location[1] + anchor.getHeight();
                    // Flips above when the popup's bottom would come within verticalMargin of the
                    // screen bottom. The flipped position is not tested again.
                    if (popupY > screenSize.y - verticalMargin - popupHeight) {
                        popupY = location[1] - popupHeight;
                        direction = 0;
                    }
                    break;
                // Keeps the x from above but aligns the popup's top with the anchor's top;
                // direction stays 2, so no arrow is shown.
                case 2: // at the anchor's top
                    popupY = location[1];
                    break;
            }
        } else {
            //anchor为空，此时浮层屏幕居中
            popupX = (screenSize.x - popupWidth) / 2;
            popupY = (screenSize.y - popupHeight) / 2;
            direction = 2;
        }
    }

    private void layoutArrow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10339, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View arrowView = null;

        switch (direction) {
            case 0: // above the anchor
                setViewVisible(downArrow, true);
                setViewVisible(upArrow, false);
                arrowView = downArrow;
                // The down arrow's measured height becomes the content's bottom margin, leaving
                // room for the arrow under the content.
                FrameLayout.LayoutParams upContentLp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                upContentLp.bottomMargin = arrowView.getMeasuredHeight();
                break;
            case 1: // below the anchor
                setViewVisible(upArrow, true);
                setViewVisible(downArrow, false);
                arrowView = upArrow;
                FrameLayout.LayoutParams downContentLp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                downContentLp.topMargin = arrowView.getMeasuredHeight();
                break;
            case 2: // no arrow
                setViewVisible(downArrow, false);
                setViewVisible(upArrow, false);
                break;
        }

        // Runs only for directions 0 and 1. The arrow's left margin, measured from the popup's
        // left edge, puts its center on the anchor's center. Example: anchor center 100, popupX
        // 20, arrow width 30 gives 100 - 20 - 15 = 65.
        if (arrowView != null) {
            int w = arrowView.getMeasuredWidth();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
            lp.leftMargin = anchorCenterX - popupX - w / 2;
        }

    }

    @LayoutRes
    private int getLayoutId() {
        return R.layout.layout_common_popup;
    }

    @Override
    public BasePopup attachView(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 10344, new Class[]{View.class}, BasePopup.class);
        if (result.isSupported) {
            return (BasePopup) result.result;
        }
        // Routed through setContentView so any attached view is wrapped in the arrow frame.
        return setContentView(view);
    }

    public ArrowPopup setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
        return this;
    }

    /**
     * 计算浮层的位置并返回显示坐标
     *
     * @param contentView 浮层的客户定义的contentView
     * @param anchor      锚点，为空时浮层屏幕居中
     * @return 浮层的显示坐标
     */
    @Override
    public Point calculatePosition(View contentView, View anchor) {
        // Order matters: layoutArrow and applyAnimationStyle read the direction, popupX and
        // anchorCenterX that computeAnchorPosition has just written.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{contentView, anchor}, this, changeQuickRedirect, false, 10336, new Class[]{View.class, View.class}, Point.class);
        if (result.isSupported) {
            return (Point) result.result;
        }

        //计算锚点的位置
        computeAnchorPosition(anchor);
        //计算了箭头的位置
        layoutArrow();

        //Apply animation style here,here screenSize is screen's max values
        applyAnimationStyle(screenSize.x, anchorCenterX);
        int offsetY = 0;
        // Direction 0 shifts the point up by offsetAbove, and direction 1 shifts it down by
        // offsetBelow. Direction 2 gets no vertical offset.
        if (direction == 0) {
            offsetY = -offsetAbove;
        } else if (direction == 1) {
            offsetY = offsetBelow;
        }
        //offsetX,offsetY为display的偏移量
        return new Point(popupX + offsetX, popupY + offsetY);
    }

    public ArrowPopup setOffsetAbove(int offsetAbove) {
        this.offsetAbove = offsetAbove;
        return this;
    }

    public ArrowPopup setContentView(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 10340, new Class[]{View.class}, ArrowPopup.class);
        if (result.isSupported) {
            return (ArrowPopup) result.result;
        }

        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context)
                .inflate(getLayoutId(), null, false);
        // The arrow and content fields exist only after this runs; layoutArrow, setUpArrowImage
        // and setDownArrowImage dereference them.
        downArrow = (ImageView) frameLayout.findViewById(R.id.iv_arrow_down);
        upArrow = (ImageView) frameLayout.findViewById(R.id.iv_arrow_up);
        contentLayout = (FrameLayout) frameLayout.findViewById(R.id.fl_content);
        contentLayout.addView(view);
        // Calls super.attachView rather than this.attachView, because the override routes back
        // here and would recurse.
        super.attachView(frameLayout);
        return this;
    }

    /**
     * 显示的方「向」
     * 0: above the anchor, 1: below the anchor, 2: at the anchor without arrow
     */
    public ArrowPopup setPreferredDirection(int preferredDirection) {
        // Takes effect at the next calculatePosition, which resets direction from this value.
        this.preferredDirection = preferredDirection;
        return this;
    }

    /**
     * 1: left, 2: right, 3: center, 4: top,
     * 5: chosen from the anchor's horizontal position
     */
    public ArrowPopup setAnimationMode(int mode) {
        this.animationMode = mode;
        return this;
    }

    public ArrowPopup setUpArrowImage(@DrawableRes int resId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(resId)}, this, changeQuickRedirect, false, 10341, new Class[]{Integer.TYPE}, ArrowPopup.class);
        if (result.isSupported) {
            return (ArrowPopup) result.result;
        }
        upArrow.setImageResource(resId);
        return this;
    }

    public ArrowPopup setDownArrowImage(@DrawableRes int resId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(resId)}, this, changeQuickRedirect, false, 10342, new Class[]{Integer.TYPE}, ArrowPopup.class);
        if (result.isSupported) {
            return (ArrowPopup) result.result;
        }
        downArrow.setImageResource(resId);
        return this;
    }

    @Override
    public void onDismiss() {
    }
}
