/*
 * Static helpers for the UI layer: inflating views, reading array resources, showing a single
 * network dialog at a time, showing a centered custom toast, and loading remote images into
 * ImageViews through Glide. Most image loaders wrap the URL in SignedUrl. They chain CenterCrop
 * and the project's transformations through bitmapTransform, which applies them in the order
 * given, and set a placeholder and often a disk cache strategy before calling into. The
 * networkDialogShown flag is the only mutable field: the dialog sets it when it opens and its
 * dismiss listener clears it. The toast path may also replace a private static field of Toast for
 * the whole process.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ArrayRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvafen.base.R;
import com.renvafen.glide.okhttp.SignedUrl;
import com.renvafen.glide.transform.BlurTransformation;
import com.renvafen.glide.transform.CircleCropTransformation;
import com.renvafen.glide.transform.MaskTransformation;
import com.renvafen.glide.transform.RoundedCornersTransformation;
import com.renvafen.widget.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
public class UiUtils {

    /**
     * 是否已弹出无网提示
     */
    private static boolean networkDialogShown = false;

    /**
     * inflate 布局
     */
    public static View inflateView(Context context, int id) {
        // With a null root the view comes back unattached, and the layout attributes on its XML
        // root are not turned into layout parameters until a parent adds it.
        return View.inflate(context, id, null);
    }

    /**
     * 网络无法访问
     */
    public static void showNetworkDialog(final Context context) {
        // The flag turns repeated calls into no-ops while a dialog is up; for example, three
        // failed requests in a row produce one dialog, and a fourth call after the user closes it
        // produces a new one.
        if (!networkDialogShown) {
            new AlertDialog(context).builder()
                    .setTitle("提示")
                    .setMessage(context.getString(R.string.message_network_unavailable))
                    .setPositiveButton("去设置", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the general system settings screen rather than a specific
                            // network page.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the flag on dismiss, whatever closed the dialog, lets the
                            // next call show it again.
                            networkDialogShown = false;
                        }
                    })
                    .show();
            // Set right after show; until the dismiss listener runs, the check above skips every
            // call.
            networkDialogShown = true;
        }
    }

    /**
     * Loads into a SimpleTarget instead of the view, so no placeholder or transformation is
     * applied. The default SimpleTarget constructor requests the image at its original size rather
     * than the view's bounds.
     */
    public static void loadImage(Context context, final ImageView view, String url) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The animation argument is passed along but not used, so the image
                        // appears at once without a fade.
                        showDrawable(resource, glideAnimation);
                    }

                    public void showDrawable(GlideDrawable drawable,
                                             GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setImageDrawable(drawable);
                    }
                });
    }

    public static void loadImageWithPlaceholder(Context context, ImageView view, String url, int placeholder) {
        // SOURCE keeps only the original downloaded data on disk, so sized and transformed results
        // are recomputed from that file on later loads.
        Glide.with(context).load(new SignedUrl(url)).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * A single MaskTransformation built from corner, with dontAnimate so the image replaces the
     * placeholder without Glide's default cross-fade. No disk strategy is set, so Glide's default
     * applies.
     */
    public static void loadImageWithTransform(Context context, ImageView view, String url, int placeholder, int corner) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, corner))
                .placeholder(placeholder).dontAnimate()
                .into(view);
    }

    /**
     * CenterCrop runs first, so CircleCropTransformation, built from maskColor and corner,
     * receives a bitmap already cropped to the target size.
     */
    public static void loadImageWithTwoTransforms(Context context, ImageView view, String url, int placeholder, int maskColor, int corner) {
        Glide.with(context).load(new SignedUrl(url)).bitmapTransform(
                new CenterCrop(context),
                new CircleCropTransformation(context, maskColor, corner)).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * CenterCrop followed by RoundedCornersTransformation built from maskColor, corner and blur in
     * that order; no disk strategy is set.
     */
    public static void loadImageWithThreeTransforms(Context context, ImageView view, String url,
                                                    int placeholder,
                                                    int maskColor, int corner, int blur) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, corner, blur)
                )
                .placeholder(placeholder)
                .into(view);
    }

    /**
     * MaskTransformation, built from radius, runs on the full decoded bitmap before CenterCrop.
     * RoundedCornersTransformation then works on the cropped result and receives maskColor, blur
     * and corner in that order.
     */
    public static void loadImageWithFourTransforms(Context context, ImageView view, String url,
                                                   int placeholder, int maskColor,
                                                   int blur, int corner, int radius) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, blur, corner))
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * The four booleans are handed on in topLeft, topRight, bottomLeft, bottomRight order, after
     * CenterCrop.
     */
    public static void loadImageWithFlags(Context context, ImageView view, String url, int placeholder,
                                          int maskColor,
                                          boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, topLeft, topRight, bottomLeft, bottomRight))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * Four steps: MaskTransformation with radius1, BlurTransformation with defaults, CenterCrop,
     * then RoundedCornersTransformation with maskColor and the flags radius, corner, blur, round
     * in that order. No disk strategy is set.
     */
    public static void loadImageWithFlagsAndTransform(Context context, ImageView view, String url,
                                                      int placeholder,
                                                      int maskColor, boolean radius,
                                                      boolean corner, boolean blur,
                                                      boolean round, int radius1) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius1),
                        new BlurTransformation(context),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, radius, corner, blur, round))
                        .placeholder(placeholder)
                .into(view);
    }

    /**
     * Same chain as loadImageWithFlagsAndTransform, except BlurTransformation receives corner1 and
     * disk caching is limited to source data.
     */
    public static void loadImageWithFlagsAndTwoTransforms(Context context, ImageView view, String url,
                                                          int placeholder,
                                                          int maskColor, boolean radius,
                                                          boolean corner, boolean blur,
                                                          boolean round, int radius1, int corner1) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius1),
                        new BlurTransformation(context, corner1),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, radius, corner, blur, round))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    public static void showToast(Context context, String message) {
        // A null context or message returns silently without showing anything.
        if (message == null || context == null) {
            return;
        }
        // The application context outlives any activity, so the toast and its layout hold no
        // reference to a screen that may close before the toast ends.
        Context context2 = context.getApplicationContext();
        View layout = inflateView(context2, R.layout.layout_custom_toast_view);
        if (layout == null) {
            return;
        }

        final Toast toast = new Toast(context2);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The layout must contain a TextView with id tv_toast; otherwise the lookup yields null
        // and setText throws.
        TextView toastText = (TextView) layout.findViewById(R.id.tv_toast);
        toastText.setText(message);

        // Below API 19 the toast is shown with no notification check.
        if (Build.VERSION.SDK_INT < 19) {
            toast.show();
        } else {
            // AppUtil decides whether notifications are enabled; if they are, the toast goes
            // through the normal path.
            if (AppUtil.isNotificationEnabled(context2)) {
                toast.show();
            } else {
                // With notifications off, the reflective path runs only on MIUI or on API 28 and
                // below. For example, a non-MIUI device on API 26 takes it, while a non-MIUI
                // device on API 30 falls to the plain show in the else branch.
                if (RomUtils.isMiui() || Build.VERSION.SDK_INT <= 28) {
                    try {
                        //通知被关闭时，反射代理通知服务，以系统包名入队吐司
                        Method method = Toast.class.getDeclaredMethod("getService");
                        method.setAccessible(true);
                        // getService is static, hence the null receiver; its result is the real
                        // service object that the proxy forwards to.
                        final Object obj = method.invoke(null);
                        Class iNotificationManagerClass = Class.forName("android.app.INotificationManager");
                        // The proxy implements the interface loaded above, so it can be stored in
                        // the Toast field set below.
                        Object proxy = Proxy.newProxyInstance(toast.getClass().getClassLoader(),
                                new Class[]{iNotificationManagerClass}, new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                        // Only calls named enqueueToast or enqueueToastEx are
                                        // altered; every other call reaches the real service with
                                        // its arguments unchanged.
                                        if ("enqueueToast".equals(method.getName())
                                                || "enqueueToastEx".equals(method.getName())) {
                                            args[0] = "android";
                                        }
                                        // Forwards to the saved service object and returns its
                                        // result to the caller of the proxy.
                                        return method.invoke(obj, args);
                                    }
                                });
                        Field field = Toast.class.getDeclaredField("sService");
                        field.setAccessible(true);
                        // sService is static, so the proxy stays in place for every later Toast in
                        // the process, not just this one.
                        field.set(null, proxy);
                    } catch (Exception e) {
                        // A reflection failure, such as a method or field missing on a given
                        // platform build, is only printed; the finally block still tries to show
                        // the toast.
                        e.printStackTrace();
                    } finally {
                        // show is attempted whether or not the proxy was installed, and any
                        // failure is printed rather than thrown to the caller.
                        try {
                            toast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-MIUI devices above API 28 show the toast unchanged.
                    toast.show();
                }
            }
        }
    }

    /**
     * Only a default CircleCropTransformation, with no CenterCrop step before it.
     */
    public static void loadImageWithRoundTransform(Context context, ImageView view, String url, int placeholder) {
        Glide.with(context).load(new SignedUrl(url))
                .bitmapTransform(new CircleCropTransformation(context))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * MaskTransformation, built from transform, runs before the default CircleCropTransformation.
     */
    public static void loadImageWithRoundAndTransform(Context context, ImageView view, String url,
                                                      int placeholder, int transform) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, transform),
                        new CircleCropTransformation(context))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * Corner flags are applied without a CenterCrop step first.
     */
    public static void loadImageWithRoundFlags(Context context, ImageView view, String url, int placeholder,
                                               int maskColor,
                                               boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new RoundedCornersTransformation(context, maskColor,
                        topLeft, topRight, bottomLeft, bottomRight))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * MaskTransformation with radius, then CenterCrop, then RoundedCornersTransformation built
     * from maskColor alone.
     */
    public static void loadImageWithRoundAndCrop(Context context, ImageView view, String url, int placeholder,
                                                 int maskColor, int radius) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * Same as loadImageWithRoundAndCrop with BlurTransformation, built from blur, inserted between
     * the mask and the crop.
     */
    public static void loadImageWithRoundAndCropAndTransform(Context context, ImageView view, String url,
                                                             int placeholder,
                                                             int maskColor, int radius, int blur) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius),
                        new BlurTransformation(context, blur),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * MaskTransformation takes corner, BlurTransformation uses defaults, and
     * RoundedCornersTransformation receives maskColor, radius and blur after CenterCrop.
     */
    public static void loadImageWithRoundAndFourTransforms(Context context, ImageView view, String url,
                                                           int placeholder, int maskColor,
                                                           int radius, int blur, int corner) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, corner),
                        new BlurTransformation(context),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor, radius, blur))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    public static String[] getStringArray(Context context, @ArrayRes int id) {
        // Resources throws NotFoundException when no array has this id.
        return context.getResources().getStringArray(id);
    }

    /**
     * As with most loaders here, disk caching is limited to source data.
     */
    public static void loadBlurredImage(Context context, ImageView view, String url, int placeholder) {
        // Applies only BlurTransformation with default arguments.
        Glide.with(context).load(new SignedUrl(url))
                .bitmapTransform(new BlurTransformation(context))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * The placeHolder value feeds MaskTransformation and no placeholder is set, so the view keeps
     * its current drawable until the image arrives, and that drawable is what the fade starts
     * from. time is the fade length.
     */
    public static void loadImageCrossFade(Context context, final ImageView imageView, String url, int placeHolder, final int time) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, placeHolder),
                        new CircleCropTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                crossFadeDrawable(resource, glideAnimation);
            }

            public void crossFadeDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                Drawable current = imageView.getDrawable();

                // The first load into an empty view sets the image directly, with no fade.
                if (current == null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    Drawable previous = current;
                    // If an earlier load left a transition, its layer 1 is the image that was
                    // faded in, so fading from it keeps transitions from nesting. For example,
                    // after loads A, B and C the view holds a fade from B to C, not from an A-to-B
                    // fade to C.
                    if (previous instanceof TransitionDrawable) {
                        previous = ((TransitionDrawable) previous).getDrawable(1);
                    }
                    Drawable[] layers = {
                            previous,
                            drawable
                    };
                    TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                    imageView.setImageDrawable(transitionDrawable);
                    // startTransition takes milliseconds; for example, time 300 fades over 0.3
                    // seconds.
                    transitionDrawable.startTransition(time);
                }
            }
        });
    }

    /**
     * MaskTransformation receives maskColor and BlurTransformation receives blur, with no crop
     * step.
     */
    public static void loadImageWithTwoAlphaTransforms(Context context, ImageView view, String url,
                                                       int placeHolder,
                                                       int maskColor, int blur) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, maskColor),
                        new BlurTransformation(context, blur))
                .placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * Default BlurTransformation, then CenterCrop, then flag-based RoundedCornersTransformation;
     * no disk strategy is set.
     */
    public static void loadImageWithAlphaFlags(Context context, ImageView view, String url,
                                               int placeholder, int maskColor,
                                               boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new BlurTransformation(context),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor,
                                topLeft, topRight, bottomLeft, bottomRight))
                .placeholder(placeholder)
                .into(view);
    }

    public static int[] getResourceIds(Context context, @ArrayRes int id) {
        int[] resourceIds;
        // Reads the typed array so each entry's resource reference can be taken as an id.
        TypedArray ar = context.getResources().obtainTypedArray(id);
        int len = ar.length();
        resourceIds = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resource references yield the default 0; for example, an array
            // of three drawables gives three ids, while a literal color entry gives 0.
            resourceIds[i] = ar.getResourceId(i, 0);
        }
        // Recycling returns the TypedArray for reuse, so it must not be read afterwards; the ids
        // have already been copied out.
        ar.recycle();
        return resourceIds;
    }

    /**
     * Loads the plain URL string, not SignedUrl, and NONE writes neither source nor result to
     * disk. The memory cache is not skipped.
     */
    public static void loadImageNoCache(Context context, ImageView view, String url, int placeHolder) {
        Glide.with(context).load(url)
                .placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

    /**
     * CenterCrop, then RoundedCornersTransformation built from transform alone.
     */
    public static void loadImageWithCropTransform(Context context, ImageView view, String url,
                                                  int placeholder, int transform) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, transform))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /**
     * MaskTransformation with radius, default BlurTransformation, CenterCrop, then
     * RoundedCornersTransformation built from maskColor.
     */
    public static void loadImageWithCropAndTwoTransforms(Context context, ImageView view, String url,
                                                         int placeholder,
                                                         int maskColor, int radius) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, radius),
                        new BlurTransformation(context),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, maskColor)
                )
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * MaskTransformation with transform, followed by a default BlurTransformation, with no crop.
     */
    public static void loadImageWithTransformPair(Context context, ImageView view, String url,
                                                  int placeholder, int transform) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new MaskTransformation(context, transform),
                        new BlurTransformation(context))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * Only BlurTransformation, built from transform; no disk strategy is set.
     */
    public static void loadImageWithSingleTransform(Context context, ImageView view, String url,
                                                    int placeholder, int transform) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new BlurTransformation(context, transform))
                .placeholder(placeholder)
                .into(view);
    }

    /**
     * The default blur runs on the full decoded bitmap before CenterCrop, and
     * RoundedCornersTransformation receives the blur value.
     */
    public static void loadImageWithCropAndTransforms(Context context, ImageView view, String url,
                                                      int placeHolder, int blur) {
        Glide.with(context)
                .load(new SignedUrl(url))
                .bitmapTransform(new BlurTransformation(context),
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, blur))
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * Same chain as loadImageWithCropTransform, but with the plain URL string and no disk cache.
     */
    public static void loadImageNoCacheWithCrop(Context context, ImageView view, String url, int placeholder, int transform) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CenterCrop(context),
                        new RoundedCornersTransformation(context, transform))
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    /**
     * Single MaskTransformation on the plain URL string, with no disk cache.
     */
    public static void loadImageNoCacheWithTransform(Context context, ImageView view, String url,
                                                     int placeholder, int transform) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new MaskTransformation(context, transform))
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    /**
     * MaskTransformation then default BlurTransformation on the plain URL string, with no disk
     * cache.
     */
    public static void loadImageNoCacheWithTransforms(Context context, ImageView view, String url,
                                                      int placeholder, int transform) {
        Glide.with(context)
                .load(url)
                .bitmapTransform(new MaskTransformation(context, transform),
                        new BlurTransformation(context))
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    /**
     * Delegates unchanged to loadImageWithPlaceholder.
     */
    public static void displayImage(Context context, ImageView view, String url, int placeholder) {
        loadImageWithPlaceholder(context, view, url, placeholder);
    }

    /**
     * Unlike the three-argument loadImage, this overload loads straight into the view with a
     * placeholder and source-only disk caching, through loadImageWithPlaceholder.
     */
    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        loadImageWithPlaceholder(context, view, url, placeholder);
    }
}
