/*
 * Hosts one preview item, animates it from a thumbnail rectangle to its full-screen size and back,
 * lets a downward drag shrink and fade it toward dismissal, and loads the full image through Glide
 * with a cached thumbnail as placeholder. Drag handling and the animators write shared state
 * (translateX/Y, scaleX/Y, currentWidth/Height, backgroundAlpha). applyTransform pushes
 * translation and scale onto the target view, and applyLayout also pushes layout size; both end in
 * updateBackground, which paints the black backdrop and reports alpha to the ActionListener.
 * Callers must set the target view, and normally the thumb rect, image size and URLs, before
 * calling openWithAnimation or loadImage, because those read them.
 */
package com.renvafen.albums.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvafen.albums.photoview.PhotoViewTarget;
import com.renvafen.glide.okhttp.SignedUrl;
import com.renvafen.glide.transform.BlurTransformation;
import com.renvafen.glide.transform.MaskTransformation;
import com.renvafen.utils.DrawableUtil;
import com.renvafen.utils.ImageBlurUtil;
import com.renvafen.utils.ScreenUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;

public class DraggableContainer extends FrameLayout {
    /**
     * Passed to every PatchProxy.proxy call in this class; when the proxy reports isSupported, the
     * method returns the proxy's result and skips its own body. Each anonymous and inner class
     * declares its own field of this kind.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;
    private PreviewItem targetView;
    /**
     * Thumbnail area in container coordinates: the start of the open animation and the end of the
     * dismiss animation. hasThumbRect treats it as absent unless both width and height are
     * positive.
     */
    private Rect thumbRect;
    /**
     * Image size, used only for its aspect ratio. It defaults to 400x600 in initDimensions, and
     * the setters ignore non-positive values, so the divisions by targetWidth and targetHeight
     * never divide by zero.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * Screen width and real screen height, read once in the constructor.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Resting vertical translation of the target view: (containerHeight - scaledHeight) / 2 while
     * the view is sized to the fitted image, 0 while it fills the container. Drag offsets are
     * added to it.
     */
    private float baseTranslateY;
    /**
     * Height of the image when fitted to containerWidth, capped at containerHeight.
     */
    private float scaledHeight = 1;

    /**
     * Layout size of the target view; only applyLayout applies it.
     */
    private int currentWidth;
    private int currentHeight;

    /**
     * Translation and scale mirrored onto the target view by applyTransform and applyLayout.
     */
    private float translateX;
    private float translateY;
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Alpha of the black backdrop, from 0 (clear) to 255 (opaque).
     */
    private int backgroundAlpha;

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag intercepted mid-gesture is still
     * measured from the original down point.
     */
    private float touchDownX;
    private float touchDownY;

    private boolean scrollable = true;
    /**
     * True from an animator's start to its end; while it is set, onInterceptTouchEvent returns
     * false, so no new drag begins.
     */
    private boolean animating;

    private String thumbUrl;
    private String imageUrl;
    private int blurRadius;
    /**
     * 0 means no mask. Otherwise the placeholder is tinted and blurred, and Glide applies the mask
     * and blur transforms.
     */
    private int maskColor;

    private ActionListener actionListener;

    public DraggableContainer(Context context) {
        this(context, null);
    }

    public DraggableContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDimensions();
    }

    /**
     * onOpened fires when the open animation ends. onClosed fires when the dismiss animation ends,
     * or at once when there is no thumb rect. onBackgroundAlpha fires only when the backdrop alpha
     * actually changes.
     */
    public interface ActionListener {
        void onOpened();

        void onClosed();

        void onBackgroundAlpha(int alpha);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTargetView(PreviewItem targetView) {
        this.targetView = targetView;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public void setTargetWidth(int targetWidth) {
        // A non-positive width keeps the previous value, 400 by default.
        if (targetWidth > 0) {
            this.targetWidth = targetWidth;
        }
    }

    public void setTargetHeight(int targetHeight) {
        // A non-positive height keeps the previous value, 600 by default.
        if (targetHeight > 0) {
            this.targetHeight = targetHeight;
        }
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * 获取缓存目录中的图片，作为占位符
     */
    private Drawable getImageDrawable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8947, new Class[0], Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }

        // Looks up the cached file for thumbUrl, which is not necessarily the full image URL.
        File cacheFile = PreviewImageCache.getInstance().getCacheFile(context, thumbUrl);
        // Placeholder height keeps the image aspect ratio at container width, e.g. 1080 / 400 *
        // 600 = 1620.
        int height = (int) ((float) containerWidth / (float) targetWidth * (float) targetHeight);
        if (cacheFile != null && cacheFile.exists()) {
            return decodeScaledDrawable(cacheFile.getPath(), height);

        } else {
            // With no cached file, a solid light-grey rectangle of the same size is used, so the
            // placeholder still takes the image's space.
            return DrawableUtil.createRectDrawable(containerWidth, height, 0xFFE6E6E6);
        }
    }

    /**
     * 解码图片
     */
    private Drawable decodeScaledDrawable(String imagePath, int height) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imagePath, new Integer(height)}, this, changeQuickRedirect, false, 8946,
                new Class[]{String.class, int.class}, Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; the
        // result is scaled up to container width below anyway.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, ops);
        // A failed decode falls back to the same grey rectangle as a missing cache file.
        if (bitmap == null) {
            return DrawableUtil.createRectDrawable(containerWidth, height, 0xFFE6E6E6);
        }

        // With a mask color, the bitmap is drawn onto an ARGB_8888 copy through a SRC_ATOP color
        // filter, which lays maskColor over every drawn pixel while keeping the source alpha. The
        // copy is then blurred with a fixed radius of 20. If blurring returns null, the original
        // unmasked bitmap is kept.
        if (maskColor != 0) {
            Bitmap tmpBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            ColorFilter mPorterDuffColorFilter = new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(mPorterDuffColorFilter);

            canvas.drawBitmap(bitmap, 0, 0, paint);
            Bitmap blurredBmp = ImageBlurUtil.blurBitmapPixels(tmpBmp, 20, true);
            if (blurredBmp != null) {
                bitmap = blurredBmp;
            }
        }

        // Scaled to exactly containerWidth x height, so the placeholder matches the full image's
        // fitted size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, containerWidth, height, true);
        return new BitmapDrawable(getResources(), scaledBitmap);
    }

    private void initDimensions() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8931, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Real screen height is used, so container coordinates cover the whole display.
        containerWidth = ScreenUtils.getScreenWidth(context);
        containerHeight = ScreenUtils.getRealScreenHeight(context);
        targetWidth = 400;
        targetHeight = 600;
    }

    private void applyLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8939, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Both applyLayout and applyTransform assume targetView has been set; they dereference it
        // without a check.
        View targetRawView = targetView.getView();

        ViewGroup.LayoutParams params = targetRawView.getLayoutParams();
        // Without layout params, size and transform are both skipped; only the backdrop is still
        // updated.
        if (params != null) {
            params.width = currentWidth;
            params.height = currentHeight;
            targetRawView.setLayoutParams(params);

            targetRawView.setTranslationX(translateX);
            targetRawView.setTranslationY(translateY);
            targetRawView.setScaleX(scaleX);
            targetRawView.setScaleY(scaleY);
        }

        updateBackground();
    }

    /**
     * Used for each drag move and reset frame: it changes translation and scale only, so no
     * relayout is requested and the layout size stays as it was.
     */
    private void applyTransform() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8940, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        View targetRawView = targetView.getView();

        targetRawView.setTranslationX(translateX);
        targetRawView.setTranslationY(translateY);
        targetRawView.setScaleX(scaleX);
        targetRawView.setScaleY(scaleY);
        updateBackground();
    }

    private void updateBackground() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8941, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        Drawable background = getBackground();

        // If the backdrop is already a ColorDrawable with the wanted alpha, the method returns
        // early, so the listener is notified only on change. For example, color 0x80000000 gives
        // alpha 128 through the unsigned shift of the top byte.
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            int alpha = (color >>> 24);

            if (alpha == backgroundAlpha) {
                return;
            }
        }

        // Backdrop is always black; only its alpha varies.
        setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));

        if (actionListener != null) {
            actionListener.onBackgroundAlpha(backgroundAlpha);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 8932, new Class[]{MotionEvent.class},
                Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        // When drag is disabled, the parent is asked not to intercept and this method returns
        // false, so children get the whole gesture.
        if (!scrollable) {
            ViewParent parent = getParent();

            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }

        } else if (!this.animating) {
            // While an animation runs, this branch is skipped and the method falls through to
            // return false.
            boolean allowInterceptEvent = true;

            // For a PhotoViewTarget, dragging is considered only when it reports both isAtTop and
            // isDisplayAtBottom; otherwise the photo view keeps the gesture.
            if (targetView instanceof PhotoViewTarget) {
                PhotoViewTarget photoViewTarget = (PhotoViewTarget) targetView;

                if (photoViewTarget.isAtTop() && photoViewTarget.isDisplayAtBottom()) {

                } else {
                    allowInterceptEvent = false;
                }
            }

            if (allowInterceptEvent) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recorded here because, once a later move is intercepted, onTouchEvent
                        // measures its offsets from these values.
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only single-pointer moves are judged here; multi-pointer moves are left
                        // to super.
                        if (event.getPointerCount() == 1) {
                            float offsetX = event.getX() - touchDownX;
                            float offsetY = event.getY() - touchDownY;

                            // Mostly horizontal moves are not intercepted. Vertical moves are
                            // intercepted only when downward: (10, 40) intercepts, (40, 10) does
                            // not, and (5, -30) goes to super.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                allowInterceptEvent = false;
                            } else {
                                if (offsetY > 0) {
                                    return true;
                                }
                            }
                        }
                        break;
                }

                if (allowInterceptEvent) {
                    return super.onInterceptTouchEvent(event);

                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 8933, new Class[]{MotionEvent.class},
                Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down event.
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If a move arrives while both down coordinates are still 0, it seeds them, so the
                // first offset is zero rather than the whole touch position.
                if (touchDownX == 0 && touchDownY == 0) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }

                float offsetX = event.getX() - touchDownX;
                float offsetY = event.getY() - touchDownY;

                applyDragOffset(offsetX, offsetY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is judged only when a single pointer remains.
                if (event.getPointerCount() == 1) {
                    // 发生过缩放则关闭或恢复位置
                    if (scaleY != 1) {
                        // scale = 1 - offsetY / 1500, so 0.75 corresponds to a downward drag of
                        // 375 px. At that distance or more the view dismisses; anything shorter
                        // springs back.
                        if (scaleY <= 0.75f) {
                            settleAfterDrag(true);
                        } else {
                            animateResetPosition();
                        }
                    }

                    // 向上发生位移则恢复位置
                    if (translateY < baseTranslateY) {
                        // An upward drag clamps progress to 0, so scale stays 1 and the branch
                        // above is skipped; this branch alone springs the view back.
                        animateResetPosition();
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 拖动时更新位置和缩放比例
     */
    private void applyDragOffset(float offsetX, float offsetY) {
        if (PatchProxy.proxy(new Object[]{new Float(offsetX), new Float(offsetY)}, this, changeQuickRedirect, false, 8934,
                new Class[]{float.class, float.class}, Void.TYPE).isSupported) {
            return;
        }

        // Progress is offsetY / 1500, clamped to [0, 1]. For example, offsetY 300 gives progress
        // 0.2, scale 0.8 and alpha 204.
        float progress = offsetY / 1500;
        if (progress > 1) {
            progress = 1;
        }
        if (progress < 0) {
            progress = 0;
        }

        // The view follows the finger exactly. Upward offsets move it up without scaling, because
        // progress is clamped at 0.
        this.translateY = baseTranslateY + offsetY;
        this.translateX = offsetX;
        scaleX = 1 - progress;
        scaleY = 1 - progress;

        // Scale bottoms out at 0.3 once offsetY reaches 1050, while alpha keeps falling until it
        // reaches 0 at 1500.
        if (scaleX <= 0.3f) {
            scaleX = 0.3f;
        }
        if (scaleY <= 0.3f) {
            scaleY = 0.3f;
        }

        if (scaleX > 1) {
            scaleX = 1;
        }
        if (scaleY > 1) {
            scaleY = 1;
        }

        // Stored for a later applyLayout; applyTransform below applies only translation and scale.
        currentWidth = (int) (containerWidth * scaleX);
        currentHeight = (int) (containerHeight * scaleY);

        backgroundAlpha = (int) (255 - progress * 255);
        applyTransform();
    }

    /**
     * 拖动完成后执行关闭动画
     *
     * @param isImageFitWidth true-按容器高度计算纵向位置
     *                        false-按缩放后的图片高度计算纵向位置
     */
    private void settleAfterDrag(boolean isImageFitWidth) {
        if (PatchProxy.proxy(new Object[]{new Byte(isImageFitWidth ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8944,
                new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        // Visible size before the scale is folded back to 1: width is containerWidth * scaleX, and
        // height is based on the fitted image height, not the view height.
        float fromWidth = containerWidth * scaleX;
        float fromHeight = scaledHeight * scaleY;

        // The view scales about its center (the default pivot), so its visible left edge sits at
        // translateX + width * (1 - scale) / 2. For width 1080 and scale 0.6, that adds 216.
        // Folding this in lets the dismiss animation work in unscaled layout terms.
        translateX += (containerWidth * (1 - scaleX)) / 2;

        // In the fit-width case the view fills the container and the image is centered inside it.
        // The visible image top is therefore the view top plus (containerHeight - scaledHeight *
        // scaleY) / 2, e.g. (2000 - 720 * 0.5) / 2 = 820, less baseTranslateY.
        if (isImageFitWidth) {
            float s1 = scaledHeight / containerHeight;
            translateY += (containerHeight * (1 - s1 * scaleY)) / 2 - baseTranslateY;
        } else {
            // Here the view is scaledHeight tall, so only the scale shrinkage about its center is
            // added.
            translateY += (scaledHeight * (1 - scaleY)) / 2;
        }
        // The dismiss animation shrinks the view through layout size instead, so scale returns to
        // 1; the first applyLayout frame then sets this scale on the view.
        scaleX = 1;
        scaleY = 1;

        // Without a thumbnail target, the view closes with no animation.
        if (hasThumbRect()) {
            animateDismiss(fromWidth, fromHeight);
        } else {
            if (actionListener != null) {
                actionListener.onClosed();
            }
        }
    }

    /**
     * 将View恢复到baseTranslateY和scale:1的原始状态
     */
    private void animateResetPosition() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8942, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Start values and deltas are captured once, so each frame interpolates linearly from the
        // drag state to rest: translation (0, baseTranslateY), scale 1 and alpha 255.
        final int fromAlpha = backgroundAlpha;
        final int alphaOffset = 255 - fromAlpha;

        final float fromScaleX = scaleX;
        final float scaleXOffset = 1 - fromScaleX;

        final float fromScaleY = scaleY;
        final float scaleYOffset = 1 - fromScaleY;

        final float fromTranslateX = translateX;
        final float translateXOffset = 0 - fromTranslateX;

        final float fromTranslateY = translateY;
        final float translateYOffset = baseTranslateY - fromTranslateY;

        // Runs from 0 to 1 over 300 ms.
        ValueAnimator closeAnimator = ValueAnimator.ofFloat(0, 1);
        closeAnimator.setDuration(300);

        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8960, new Class[]{ValueAnimator.class},
                        Void.TYPE).isSupported) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();

                translateY = fromTranslateY + translateYOffset * value;
                translateX = fromTranslateX + translateXOffset * value;

                scaleY = fromScaleY + scaleYOffset * value;
                scaleX = fromScaleX + scaleXOffset * value;

                backgroundAlpha = (int) (fromAlpha + alphaOffset * value);
                applyTransform();
            }
        });

        closeAnimator.addListener(new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationStart(Animator animator) {
                if (PatchProxy.proxy(new Object[]{animator}, this, changeQuickRedirect, false, 8961, new Class[]{Animator.class},
                        Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (PatchProxy.proxy(new Object[]{animator}, this, changeQuickRedirect, false, 8962, new Class[]{Animator.class},
                        Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = false;
            }
        });

        closeAnimator.start();
    }

    /**
     * 关闭容器
     *
     * @param scaledWidth  拖动完成后容器的宽度
     * @param scaledHeight 拖动完成后容器的高度
     */
    private void animateDismiss(final float scaledWidth, final float scaledHeight) {
        if (PatchProxy.proxy(new Object[]{new Float(scaledWidth), new Float(scaledHeight)}, this, changeQuickRedirect, false, 8945,
                new Class[]{float.class, float.class}, Void.TYPE).isSupported) {
            return;
        }

        // value runs from 1 to 0. At 1 the view sits at the settled drag position and size; at 0
        // it lies exactly on thumbRect.
        final float startTranslateX = translateX - thumbRect.left;
        final float startTranslateY = translateY - thumbRect.top;

        final float endWidthOffset = scaledWidth - thumbRect.width();
        final float endHeightOffset = scaledHeight - thumbRect.height();

        ValueAnimator closeAnimator = ValueAnimator.ofFloat(1, 0);
        closeAnimator.setDuration(300);

        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8966,
                        new Class[]{ValueAnimator.class}, Void.TYPE).isSupported) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();

                translateX = thumbRect.left + startTranslateX * value;
                translateY = thumbRect.top + startTranslateY * value;

                currentWidth = (int) (thumbRect.width() + endWidthOffset * value);
                currentHeight = (int) (thumbRect.height() + endHeightOffset * value);

                // Each frame multiplies the current alpha by value, so it reaches 0 when value
                // does.
                backgroundAlpha = (int) (backgroundAlpha * value);

                // applyLayout is needed because width and height change every frame.
                applyLayout();
            }
        });

        closeAnimator.addListener(new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationStart(Animator animator) {
                if (PatchProxy.proxy(new Object[]{animator}, this, changeQuickRedirect, false, 8967, new Class[]{Animator.class},
                        Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = true;

                // Display-rect alignment is turned off and CENTER_CROP is set, so the image fills
                // the shrinking rectangle.
                if (targetView instanceof PhotoViewTarget) {
                    PhotoViewTarget photoViewTarget = (PhotoViewTarget) targetView;
                    photoViewTarget.setDisplayRectTop(false);
                }

                targetView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (PatchProxy.proxy(new Object[]{animator}, this, changeQuickRedirect, false, 8968, new Class[]{Animator.class},
                        Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = false;
                // onClosed fires only after the animation finishes.
                if (actionListener != null) {
                    actionListener.onClosed();
                }
            }
        });

        closeAnimator.start();
    }

    /**
     * 按缩略图区域初始化ImageView的长宽和位置
     */
    private void initFromThumbRect() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8936, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Without a usable thumb rect, nothing is initialised and the later open animation also
        // returns early.
        if (!hasThumbRect()) {
            return;
        }

        // The view starts exactly over the thumbnail.
        currentWidth = thumbRect.width();
        currentHeight = thumbRect.height();

        translateX = thumbRect.left;
        translateY = thumbRect.top;

        // Fitted height is containerWidth divided by the aspect ratio, e.g. 1080 / (400 / 600) =
        // 1620, capped at containerHeight. With height 2340, baseTranslateY = (2340 - 1620) / 2 =
        // 360.
        scaledHeight = containerWidth / ((float) targetWidth / (float) targetHeight);

        if (scaledHeight > containerHeight) {
            scaledHeight = containerHeight;
        }

        baseTranslateY = (containerHeight - scaledHeight) / 2;
    }

    /**
     * 重置状态为正常大小的图片
     */
    private void resetToFullscreen() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8937, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // With a thumb rect, the view is sized to the fitted image and centered vertically;
        // without one, it fills the container.
        if (hasThumbRect()) {
            scaledHeight = containerWidth / ((float) targetWidth / (float) targetHeight);

            if (scaledHeight > containerHeight) {
                scaledHeight = containerHeight;
            }

            currentHeight = (int) scaledHeight;
            currentWidth = containerWidth;

            translateX = 0;
            translateY = (containerHeight - scaledHeight) / 2;
            baseTranslateY = translateY;

        } else {
            currentWidth = containerWidth;
            currentHeight = containerHeight;

            translateY = 0;
            translateX = 0;
            baseTranslateY = 0;
        }

        // The backdrop becomes fully opaque at rest.
        backgroundAlpha = 255;
        applyLayout();
    }

    /**
     * Used with FIT_CENTER: the view fills the whole container and the image view centers the
     * image itself, so the resting offset becomes 0.
     */
    private void resetToContainer() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8938, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        currentWidth = containerWidth;
        currentHeight = containerHeight;

        translateY = 0;
        translateX = 0;
        baseTranslateY = 0;
        applyLayout();
    }

    private boolean hasThumbRect() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8935, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A rect with zero or negative width or height counts as missing.
        return thumbRect != null && thumbRect.width() > 0 && thumbRect.height() > 0;
    }

    public void loadImage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8948, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Loading without the animation flag turns the loading indicator on as soon as the request
        // starts.
        startImageRequest(false);
    }

    public void openWithAnimation(final boolean animated) {
        if (PatchProxy.proxy(new Object[]{new Byte(animated ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8950,
                new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        // Deferred with post onto the target view's message queue instead of running inside the
        // caller.
        targetView.getView().post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8969, new Class[0],
                        Void.TYPE).isSupported) {
                    return;
                }

                // True when the image is wider, relative to its height, than the screen. For a
                // 1080x2340 screen (ratio 0.46), a 400x600 image (0.67) is fit-width, while a
                // 400x1200 image (0.33) is not.
                boolean isImageFitWidth = (float) targetWidth / (float) targetHeight > (float) containerWidth / (float) containerHeight;

                if (animated) {
                    initFromThumbRect();
                    animateCloseToThumb(isImageFitWidth);

                } else {
                    // Without animation, the view jumps to its resting state. Fit-width images
                    // then switch to a full-container view with FIT_CENTER; others keep the fitted
                    // rectangle and crop.
                    resetToFullscreen();

                    if (isImageFitWidth) {
                        targetView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        resetToContainer();
                    } else {
                        targetView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                // The request starts after the layout is set, so the placeholder drawable is shown
                // in the new geometry.
                startImageRequest(animated);
            }
        });
    }

    public void resetState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8951, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // From the resting state at scale 1, settleAfterDrag adds no offset, so the view animates
        // from full size back to the thumb rect, or closes at once if there is none.
        resetToFullscreen();
        settleAfterDrag(false);
    }

    /**
     * 从缩略图位置执行打开动画
     */
    private void animateCloseToThumb(boolean isImageFitWidth) {
        if (PatchProxy.proxy(new Object[]{new Byte(isImageFitWidth ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8943,
                new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        // Opens from the thumbnail; with no thumb rect there is nothing to animate from.
        if (!hasThumbRect()) {
            return;
        }

        // Deltas from the thumbnail to the resting position (0, baseTranslateY). As value goes
        // from 0 to 1, translation moves from thumbRect to rest, size grows from the thumb size to
        // containerWidth x scaledHeight, and alpha rises from 0 to 255.
        final float startTranslateX = translateX - 0;
        final float startTranslateY = translateY - baseTranslateY;

        final int startWidthOffset = containerWidth - thumbRect.width();
        final float startHeightOffset = scaledHeight - thumbRect.height();

        ValueAnimator closeAnimator = ValueAnimator.ofFloat(0, 1);
        closeAnimator.setDuration(300);

        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8963,
                        new Class[]{ValueAnimator.class}, Void.TYPE).isSupported) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();

                translateX = thumbRect.left - startTranslateX * value;
                translateY = thumbRect.top - startTranslateY * value;

                currentWidth = (int) (thumbRect.width() + startWidthOffset * value);
                currentHeight = (int) (thumbRect.height() + startHeightOffset * value);

                backgroundAlpha = (int) (255 * value);

                applyLayout();
            }
        });

        closeAnimator.addListener(new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationStart(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8964,
                        new Class[]{Animator.class}, Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = true;
                // Cropping during growth keeps the image filling the rectangle at every frame.
                targetView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8965,
                        new Class[]{Animator.class}, Void.TYPE).isSupported) {
                    return;
                }

                DraggableContainer.this.animating = false;
                // At the end, fit-width images switch to FIT_CENTER in a full-container view,
                // matching the non-animated open.
                if (isImageFitWidth) {
                    targetView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    resetToContainer();
                }

                if (targetView instanceof PhotoViewTarget) {
                    PhotoViewTarget photoViewTarget = (PhotoViewTarget) targetView;

                    // The load target skips showing the indicator when started with animation, so
                    // it is shown here if the image is still loading once the open animation ends.
                    if (photoViewTarget.isLoading()) {
                        photoViewTarget.setLoadingShow(true);
                    }
                }

                if (actionListener != null) {
                    actionListener.onOpened();
                }
            }
        });

        closeAnimator.start();
    }

    private void startImageRequest(final boolean hasAnimation) {
        if (PatchProxy.proxy(new Object[]{new Byte(hasAnimation ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8949,
                new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        // Without a mask, the image is loaded untransformed and dontAnimate makes it replace the
        // placeholder directly. With a mask, the mask transform runs first and then a blur using
        // blurRadius. Both paths cache the source data on disk.
        if (maskColor == 0) {
            Glide.with(context)
                    .load(new SignedUrl(imageUrl))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageLoadTarget(hasAnimation));

        } else {
            Glide.with(context).load(new SignedUrl(imageUrl))
                    .bitmapTransform(new MaskTransformation(context, maskColor), new BlurTransformation(context, blurRadius))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageLoadTarget(hasAnimation));
        }
    }

    /**
     * A SimpleTarget, so Glide hands the result here and this class decides how the target view
     * shows it.
     */
    private class ImageLoadTarget extends SimpleTarget {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Holds the hasAnimation flag. When true, the loading indicator is not shown at load start
         * and the open animation's end shows it instead.
         */
        private boolean showLoadingIndicator;

        private ImageLoadTarget(boolean showLoadingIndicator) {
            this.showLoadingIndicator = showLoadingIndicator;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            if (PatchProxy.proxy(new Object[]{placeholder}, this, changeQuickRedirect, false, 8970,
                    new Class[]{Drawable.class}, Void.TYPE).isSupported) {
                return;
            }

            // Glide's own placeholder is ignored; the cached-thumbnail drawable, or the grey
            // rectangle, is shown instead.
            targetView.getImageView().setImageDrawable(getImageDrawable());

            if (targetView instanceof PhotoViewTarget) {
                PhotoViewTarget photoViewTarget = (PhotoViewTarget) targetView;
                photoViewTarget.setLoading(true);

                if (!showLoadingIndicator) {
                    photoViewTarget.setLoadingShow(true);
                }
            }
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            if (PatchProxy.proxy(new Object[]{resource, glideAnimation}, this, changeQuickRedirect, false, 8972,
                    new Class[]{Object.class, GlideAnimation.class}, Void.TYPE).isSupported) {
                return;
            }

            // The resource is cast to GlideDrawable, which is what the untransformed and
            // transformed requests above are expected to deliver.
            showDrawable((GlideDrawable) resource, glideAnimation);
        }

        public void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
            if (PatchProxy.proxy(new Object[]{drawable, glideAnimation}, this, changeQuickRedirect, false, 8971,
                    new Class[]{GlideDrawable.class, GlideAnimation.class}, Void.TYPE).isSupported) {
                return;
            }

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // Images 4000 px or more in either dimension, e.g. 3000x4500, are drawn once into an
            // RGB_565 bitmap (2 bytes per pixel, no alpha) of the same size, which the image view
            // shows in place of the drawable. The width > 0 test excludes drawables with no
            // intrinsic size.
            if (width > 0 && (width >= 4000 || height >= 4000)) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);

                targetView.getImageView().setImageBitmap(bitmap);

            } else {
                targetView.getImageView().setImageDrawable(drawable);
            }

            // Clears the loading state and hides the indicator once the image is shown.
            if (targetView instanceof PhotoViewTarget) {
                PhotoViewTarget photoViewTarget = (PhotoViewTarget) targetView;
                photoViewTarget.setLoading(false);
                photoViewTarget.setLoadingShow(false);
            }
        }
    }
}
