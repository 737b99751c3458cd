/*
 * Runs a Runnable on a View's next animation frame: API 16 and up use View.postOnAnimation, and
 * older versions post it with a 16 ms delay instead. Both methods first call PatchProxy and return
 * early when it reports isSupported.
 */
package com.renvafen.albums.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Module: 动画兼容类
 * 功能描述:
 *   1. 提供Runnable的下一帧执行
 *   2. API>=16采用View.postOnAnimation，16以下采用postDelayed方式代替
 */

public class AnimationCompat {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void postOnAnimationOrDelay(View v, Runnable r) {
        if (PatchProxy.proxy(new Object[]{v, r}, null, changeQuickRedirect, true, 8822, new Class[]{View.class, Runnable.class}, Void.TYPE).isSupported) {
            return;
        }

        // On versions without postOnAnimation, a 16 ms delay is roughly one frame at 60 fps (1000
        // / 60 ≈ 16.7).
        if (Build.VERSION.SDK_INT >= 16)
            postOnAnimation(v, r);
        else
            v.postDelayed(r, 16);
    }

    @TargetApi(16)
    private static void postOnAnimation(View v, Runnable r) {
        if (PatchProxy.proxy(new Object[]{v, r}, null, changeQuickRedirect, true, 8823, new Class[]{View.class, Runnable.class}, Void.TYPE).isSupported) {
            return;
        }

        v.postOnAnimation(r);
    }
}
