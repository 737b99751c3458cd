/*
 * Keeps one process-wide holder of the active skin Resources and serves colors, color state lists
 * and drawables from it, falling back to the app's own resources. init must run first: it stores
 * the context and the app package name and, when SkinConfig records a non-default skin, reloads
 * the saved skin file. loadSkin builds a Resources object over a skin APK on an io thread. On the
 * main thread it then installs that object, marks the skin as loaded and calls refreshSkin on
 * every registered Skinnable. The get*2 lookups turn an app resource id into its entry name and
 * look that name up in the skin package, keeping the app value when the skin lacks it.
 */
package com.renvafen.skinloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.renvafen.skinloader.b.SkinConfig;
import com.renvafen.skinloader.c.SkinChangeListener;
import com.renvafen.skinloader.c.Skinnable;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Holds the app's own Resources after init and the skin Resources after a successful load;
     * lookups ignore it while isDefaultSkin is still true.
     */
    private Resources resources;
    /**
     * Created lazily by the first addListener call; while it is null, notifyListeners does
     * nothing.
     */
    private List<Skinnable> listeners;
    private Context context;
    /**
     * Starts as the app package from init and is replaced with the skin APK's package in loadSkin;
     * getIdentifier uses it to resolve names inside the skin resources.
     */
    private String packageName;
    /**
     * Cleared only in applyResources, after a non-null skin Resources has been installed.
     */
    private boolean isDefaultSkin = true;
    private SkinManager() {
    }

    /**
     * Lazy holder: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization guarantees that happens once.
     */
    private static class SkinManagerHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final SkinManager INSTANCE = new SkinManager();
    }

    public static SkinManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9647, new Class[0], SkinManager.class);
        if (result.isSupported) {
            return (SkinManager) result.result;
        }
        return SkinManagerHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 9648, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        resources = this.context.getResources();
        packageName = context.getPackageName();

        // 非默认皮肤时加载保存的皮肤包
        if (!SkinConfig.isDefaultSkin(context)) {
            String skinPluginPath = SkinConfig.getSkinPath(context);
            // Loads without copying the bundled night skin and with no listener, so a failure
            // during startup reload is not reported and the app keeps its own resources.
            loadSkin(skinPluginPath, false, null);
        }
    }

    /**
     * 需要换肤的View都要加进来
     *
     * @param skinnable
     */
    public void addListener(Skinnable skinnable) {
        if (PatchProxy.proxy(new Object[]{skinnable}, this, changeQuickRedirect, false, 9649, new Class[]{Skinnable.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are ignored through contains, which compares with equals, so a Skinnable is
        // refreshed once per notification.
        if (!this.listeners.contains(skinnable)) {
            this.listeners.add(skinnable);
        }
    }

    public void removeListener(Skinnable skinnable) {
        if (PatchProxy.proxy(new Object[]{skinnable}, this, changeQuickRedirect, false, 9650, new Class[]{Skinnable.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.listeners != null && this.listeners.contains(skinnable)) {
            listeners.remove(skinnable);
        }
    }

    /**
     * 通知所有界面刷新
     */
    public void notifyListeners() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9651, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.listeners == null) return;
        for (Skinnable listener : this.listeners) {
            listener.refreshSkin();
        }
    }

    /**
     * 加载皮肤包
     *
     * @param skinPath
     */
    public void loadSkin(final String skinPath, final boolean copyNight, final SkinChangeListener skinChangeListener) {
        // The boolean is passed to PatchProxy boxed as a Byte of 1 or 0.
        if (PatchProxy.proxy(new Object[]{skinPath, new Byte(copyNight ? (byte) 1 : (byte) 0), skinChangeListener}, this, changeQuickRedirect, false, 9660, new Class[]{String.class, Boolean.TYPE, SkinChangeListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // subscribeOn moves the file work and APK parsing below onto an io thread, and observeOn
        // delivers the result or error on the main thread, where views are refreshed.
        Observable.create(new ObservableOnSubscribe<Resources>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void subscribe(ObservableEmitter<Resources> e) throws Exception {
                if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 9666, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                // With copyNight, the bundled asset skins/night.skin is written over skinPath in
                // 1024-byte chunks before the existence check, so the check then finds it.
                if (copyNight) {
                    //复制night.skin文件到皮肤路径
                    InputStream inputStream = context.getAssets().open("skins" + File.separator + "night.skin");
                    FileOutputStream fileOutputStream = new FileOutputStream(skinPath);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    int len = 0;
                    byte[] bytes = new byte[1024];
                    while ((len = bufferedInputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                    bufferedInputStream.close();
                    inputStream.close();
                }

                LogHelper.info("皮肤包路径>>>>" + skinPath);
                // check file
                File file = new File(skinPath);
                // A missing file ends the load through onError; no Resources are emitted and the
                // current skin stays in place.
                if (!file.exists()) {
                    e.onError(new Throwable("皮肤路径不存在"));
                    return;
                }

                // 获取外部apk（皮肤包）的包名
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
                // Set before the Resources are built, so later getIdentifier lookups search the
                // skin APK's package rather than the app's.
                packageName = packageArchiveInfo.packageName;

                // 皮肤插件
                AssetManager assetManager = AssetManager.class.newInstance();
                // addAssetPath is not public API, so it is called reflectively to point the fresh
                // AssetManager at the skin file.
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, skinPath);
                Resources appResource = context.getResources();
                // Reusing the app's display metrics and configuration makes density- and
                // configuration-qualified entries in the skin resolve the same way they do for the
                // app.
                Resources skinResource = new Resources(assetManager, appResource.getDisplayMetrics(),
                        appResource.getConfiguration());
                // The path is stored only after the Resources are built, so SkinConfig.getSkinPath
                // returns it when init reloads a skin later.
                SkinConfig.setSkinPath(context, skinPath);
                e.onNext(skinResource);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        if (PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 9665, new Class[]{Object.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        applyResources((Resources) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 9664, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // With no listener, load errors are dropped and nothing else changes.
                        if (skinChangeListener != null) {
                            skinChangeListener.onSkinPathChanged(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void applyResources(Resources resources) {
                        if (PatchProxy.proxy(new Object[]{resources}, this, changeQuickRedirect, false, 9663, new Class[]{Resources.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The skin Resources replace the current ones before isDefaultSkin
                        // changes, so listeners refreshed by notifyListeners already read from the
                        // new skin.
                        SkinManager.this.resources = resources;
                        if (SkinManager.this.resources != null) {
                            isDefaultSkin = false;
                            notifyListeners();
                            if (skinChangeListener != null) {
                                skinChangeListener.onSkinChanged();
                            }
                        } else {
                            // A null emission resets to the default state; isSkinLoaded then
                            // returns false, and every lookup returns app values.
                            isDefaultSkin = true;
                            if (skinChangeListener != null) {
                                skinChangeListener.onSkinPathChanged("加载资源失败");
                            }
                        }
                    }
                });
    }

    public boolean isSkinLoaded() {
        // Both conditions are needed because resources is non-null from init onward, even before
        // any skin has loaded.
        return !isDefaultSkin && resources != null;
    }

    public Drawable getDrawable2(int resId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resId}, this, changeQuickRedirect, false, 9658, new Class[]{Integer.TYPE}, Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }
        // The app value is resolved first, so an id unknown to the app throws even when a skin is
        // loaded; this value is returned when no skin is active or the skin lacks the name.
        Drawable originDrawable = context.getResources().getDrawable(resId);
        if (!isSkinLoaded()) {
            return originDrawable;
        }
        //获取资源对应的名字
        String resName = context.getResources().getResourceEntryName(resId);
        //获取皮肤包中该名字的drawable
        int trueResId = resources.getIdentifier(resName, "drawable", packageName);
        // Example: an id whose entry name is "bg" is looked up as drawable "bg" in the skin
        // package; getIdentifier returns 0 when the skin has no such entry, leaving the app
        // drawable.
        Drawable trueDrawable = originDrawable;
        if (trueResId != 0) {
            try {
                // Below API 21 only the theme-less overload exists; from API 21 on, the overload
                // with a theme is called with a null theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    trueDrawable = resources.getDrawable(trueResId);
                } else {
                    trueDrawable = resources.getDrawable(trueResId, null);
                }
            } catch (Resources.NotFoundException e) {
                // A skin id that is found but still fails to load keeps the app drawable rather
                // than failing the call.
                e.printStackTrace();
            }
        }
        return trueDrawable;
    }

    public int getColor2(int resId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resId}, this, changeQuickRedirect, false, 9657, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        int originColor = context.getResources().getColor(resId);
        if (!isSkinLoaded()) {
            return originColor;
        }
        String resourceName = context.getResources().getResourceEntryName(resId);
        // Colors are matched by entry name under type "color", so an app color "text_main" is
        // replaced only if the skin defines a color with that same name.
        int trueResId = resources.getIdentifier(resourceName, "color", packageName);
        int trueColor = originColor;
        // An id of 0 means the skin has no color with that name, so the app color from above is
        // returned.
        if (trueResId != 0) {
            try {
                trueColor = resources.getColor(trueResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return trueColor;
    }

    public ColorStateList getColorStateList2(int resId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resId}, this, changeQuickRedirect, false, 9659, new Class[]{Integer.TYPE}, ColorStateList.class);
        if (result.isSupported) {
            return (ColorStateList) result.result;
        }
        ColorStateList originColorList = context.getResources().getColorStateList(resId);
        if (!isSkinLoaded()) return originColorList;
        String resourceName = context.getResources().getResourceEntryName(resId);
        int trueResId = resources.getIdentifier(resourceName, "color", packageName);
        ColorStateList trueColorList = originColorList;
        // A state list lives under the "color" type too, so the same name lookup as getColor2
        // applies.
        if (trueResId != 0) {
            try {
                trueColorList = resources.getColorStateList(trueResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // If loading the skin list fails, the result is not the app's state list but a
                // one-entry list that holds only the app's plain color for resId.
                trueColorList = new ColorStateList(new int[1][1],
                        new int[]{context.getResources().getColor(resId)});
            }
        }
        return trueColorList;
    }
}
