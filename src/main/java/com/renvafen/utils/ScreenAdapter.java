/*
 * Scales layouts from a design drawing to the screen. setDesignSize stores screen and design sizes
 * in static fields and overrides the display density of the Activity and Application resources.
 * adaptWidth, adaptHeight, px and scaleSize then convert design pixels using those fields, and
 * resetDensity puts the system density back. All fields start at zero, so before a valid
 * setDesignSize the adapt methods return their input, while the getters and scaleSize return 0.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Field;

public class ScreenAdapter {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static int screenWidth ;
    private static int screenHeight;
    private static int designWidth;
    private static int designHeight;
    /**
     * Average of the screen-to-design ratios for width and height, used only by scaleSize.
     */
    private static double densityScale;

    public static int getScreenWidth(){
        return screenWidth;
    }

    public static int getScreenHeight(){
        return screenHeight;
    }

    public static int adaptWidth(int width){
        // Sizes below 2, such as 0, 1 or the layout constants MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2), are returned unchanged.
        if(width<2||designWidth<1||designHeight<1){//view的高宽必须大于一个像素
            return width;
        }
        // Integer maths multiplies first and then truncates. For example, a 1080 px screen, a 750
        // design and 100 give 108000/750 = 144.
        return screenWidth*width/designWidth;
    }

    /** A size of the design drawing in pixels of this screen, like adaptWidth. */
    public static int px(int size) {
        return adaptWidth(size);
    }

    public static int adaptHeight(int height){
        if(height<2||designWidth<1||designHeight<1){//view的高宽必须大于一个像素
            return height;
        }
        return  screenHeight*height/designHeight;
    }

    public static int scaleSize(int size){
        return (int) (densityScale*size);
    }
    private static DisplayMetrics getTmpDisplayMetrics(Resources resources) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resources}, null, changeQuickRedirect, true, 9858, new Class[]{Resources.class}, DisplayMetrics.class);
        if (result.isSupported) {
            return (DisplayMetrics) result.result;
        } else {
            // For these two Resources subclasses, the hidden mTmpMetrics field is read by
            // reflection so its density can be set too. Other classes, or a failed lookup, give
            // null.
            if ("MiuiResources".equals(resources.getClass().getSimpleName()) || "XResources".equals(resources.getClass().getSimpleName())) {
                try {
                    Field field = Resources.class.getDeclaredField("mTmpMetrics");
                    field.setAccessible(true);
                    return (DisplayMetrics) field.get(resources);
                } catch (Exception e) {
                    LogHelper.error("该机型未使用mTmpMetrics");
                }
            }
            return null;
        }
    }
    public static void resetDensity(Activity activity){
        if (PatchProxy.proxy(new Object[]{activity}, null, changeQuickRedirect, true, 9857, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }

        // Resources.getSystem keeps the device's unchanged density, which undoes any value
        // setDesignSize wrote into the Application and Activity metrics.
        float density = Resources.getSystem().getDisplayMetrics().density;
        activity.getApplication().getResources().getDisplayMetrics().density = density;
        activity.getResources().getDisplayMetrics().density = density;

        DisplayMetrics metrics = getTmpDisplayMetrics(activity.getResources());
        if (metrics != null) {
            metrics.density = density;
        }
    }

    public static void setDesignSize(Activity activity,int width,int height){

        if (PatchProxy.proxy(new Object[]{activity, new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, 9856, new Class[]{Activity.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if(activity==null||width<1||height<1){
            return;
        }
        int sWidth = ScreenUtils.getScreenWidth(activity);
        int sHeight = ScreenUtils.getRealScreenHeight(activity);
        // On tall screens, with height/width ≥ 2 (e.g. 1080×2340), the height follows the design
        // ratio instead. With a 750×1334 design this gives 1080*1334/750 = 1920.
        if((float)sHeight/sWidth>=2f){//高宽比不小于2时按设计稿比例计算高度
            sHeight=(int)(sWidth * (float)height/width);
        }

        screenWidth = sWidth;
        screenHeight= sHeight;
        designHeight=height;
        designWidth=width;
        // Example: 1080/750 = 1.44 and 1920/1334 ≈ 1.439, which average to about 1.44.
        densityScale = (((double)screenWidth/width)+((double)screenHeight/height))/2.0;//用宽高各自的倍数的平均值

        // Treats the design as drawn at density 2 so that its width fills the screen in dp. For
        // example, 1080 px with a 750 design gives 2.88, and 375 dp span the width.
        float targetDensity = sWidth * 2f / width;

        activity.getApplication().getResources().getDisplayMetrics().density = targetDensity;
        activity.getResources().getDisplayMetrics().density=targetDensity;


        DisplayMetrics metrics = getTmpDisplayMetrics(activity.getResources());
        if (metrics != null) {
            metrics.density = targetDensity;
        }
    }

}
