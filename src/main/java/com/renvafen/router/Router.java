/*
 * Dispatches path-based requests to an activity route or a new fragment, and binds passed
 * parameters onto objects, through one lazily created Router. init keeps the Application and debug
 * flag, then starts a thread that reflectively loads RouteGroup's class list and lets each
 * RouteRegister in it fill the shared routes map. Callers chain arguments, a callback and an
 * optional RouteDialogStep onto a BundleRouteRequest, then navigate. navigateWithInterceptor waits
 * for the step's onReady; then the private navigate rewrites the path, looks up its RouteMeta and
 * dispatches on its type. inject applies a per-class binder found by name and kept in an LRU
 * cache.
 */
package com.renvafen.router;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.renvafen.router.model.RouteMeta;
import com.renvafen.router.model.RouteType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由入口: 加载路由表、注入参数并跳转到目标页面
 */
public class Router {
    /**
     * Handed to each PatchProxy.proxy call in Router's own methods; the nested and anonymous
     * classes declare their own field of this name, which their calls read instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Filled by the registers loaded on the init thread and read by navigate on the caller's
     * thread, through a synchronized map; a lookup made before loading finishes finds no route.
     */
    private static final Map<String, RouteMeta> routes = Collections.synchronizedMap(new HashMap<String, RouteMeta>());
    /**
     * Binders keyed by the injected object's fully qualified class name, at most 100; an evicted
     * entry is simply rebuilt by reflection on that class's next inject.
     */
    private static final LruCache<String, ParamBinder> paramCache = new LruCache<>(100);
    /**
     * Optional; when set, every non-empty path goes through rewrite before the lookup, so
     * registered keys must match the rewritten form. Null turns rewriting off.
     */
    private PathRewriter pathReplacer;
    /**
     * Handed to each ActivityRouter; stays null until init runs.
     */
    private Application application;
    /**
     * Gates every Log call in Router; the printStackTrace calls run whatever its value.
     */
    private boolean debug;

    /**
     * The same single Router, as a field so Kotlin reads it as Router.instance.
     */
    public static final Router instance = getInstance();

    private Router() {
    }

    /**
     * When PatchProxy.proxy reports isSupported, its result is returned instead of the body.
     * Touching InstanceHolder loads it on first use, and the JVM's class initialization creates
     * INSTANCE exactly once, even under concurrent calls.
     */
    public static Router getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9620, new Class[0], Router.class);
        if (result.isSupported) {
            return (Router) result.result;
        }
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final Router INSTANCE = new Router();
    }


    /**
     * Returns at once without waiting for the routes; a second call would start another loading
     * thread writing into the same map.
     */
    public void init(Application application, boolean debug) {
        if (PatchProxy.proxy(new Object[]{application, new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9621, new Class[]{Application.class, boolean.class}, void.class).isSupported) {
            return;
        }
        this.application = application;
        this.debug = debug;
        // 在后台线程中加载生成的路由表
        new Thread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9629, new Class[0], void.class).isSupported) {
                    List<String> classList = null;
                    try {
                        // If RouteGroup is absent or getClassNameList fails, the stack trace is
                        // printed and classList stays null, so no route registers. The method is
                        // called on a new instance, which needs an accessible no-argument
                        // constructor, and its result is cast unchecked to a list of class names.
                        Class<?> routeGroup = Class.forName("com.renvafen.router.RouteGroup");
                        classList = (List<String>) routeGroup.getDeclaredMethod("getClassNameList").invoke(routeGroup.newInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (classList != null) {
                        for (String className : classList) {
                            // Each entry loads on its own, so one that fails skips only itself.
                            try {
                                Class<?> realClass = Class.forName(className);
                                // Listed classes that do not implement RouteRegister are passed
                                // over without a log.
                                if (RouteRegister.class.isAssignableFrom(realClass)) {
                                    RouteRegister register = (RouteRegister) realClass.newInstance();
                                    // Writes go straight into the synchronized routes map that
                                    // navigate reads on other threads.
                                    register.registerRoute(routes);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Takes effect from the next navigate call and replaces any earlier rewriter.
     */
    public void setPathReplacer(PathRewriter pathReplacer) {
        this.pathReplacer = pathReplacer;
    }

    /**
     * The binder class is the object's runtime class name plus "$Param", its nested class Param.
     * For com.app.DetailActivity that is com.app.DetailActivity$Param, which must have an
     * accessible no-argument constructor and implement ParamBinder. A null instance throws
     * NullPointerException at getClass.
     */
    public void inject(Object instance) {
        if (PatchProxy.proxy(new Object[]{instance}, this, changeQuickRedirect, false, 9622, new Class[]{Object.class}, void.class).isSupported) {
            return;
        }
        String className = instance.getClass().getName();
        ParamBinder binder = paramCache.get(className);
        if (null == binder) {
            try {
                Class<?> bundleBinder = Class.forName(className + "$Param");
                // A class that is not a ParamBinder throws ClassCastException here, caught below
                // like a missing class.
                binder = (ParamBinder) bundleBinder.newInstance();
                // Only successes are cached, so a class without a binder repeats the reflective
                // lookup on every inject.
                paramCache.put(className, binder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no binder the object is left as it was; the error is logged only in debug.
        if (null == binder) {
            if (debug) {
                Log.e("Router", "未能获取到参数: " + className);
            }
            return;
        }
        binder.bindParam(instance);
    }

    /**
     * Does nothing but an optional debug log when the path is null, empty or unregistered. The
     * emptiness check comes before the rewrite, so the rewriter never sees a null or empty path.
     */
    private void navigate(String path, Bundle bundle, RouteCallback callback) {
        if (PatchProxy.proxy(new Object[]{path, bundle, callback}, this, changeQuickRedirect, false, 9623, new Class[]{String.class, Bundle.class, RouteCallback.class}, void.class).isSupported) {
            return;
        }
        if (path != null && !path.isEmpty()) {
            if (pathReplacer != null) {
                path = pathReplacer.rewrite(path);
            }
            // A rewriter returning null still reaches here; the HashMap behind routes accepts a
            // null key and finds no route, so the path is logged as not found.
            RouteMeta routeMeta = routes.get(path);
            if (null != routeMeta) {
                if (debug) {
                    Log.d("Router", "路由信息: " + routeMeta.toString());
                }
                Class<?> destination = routeMeta.getClazz();
                RouteType routeType = routeMeta.getType();
                switch (routeType) {
                    case ACTIVITY:
                        // Activity routes carry the bundle as the intent's extras and ignore the callback.
                        new ActivityRouter(application).navigate(destination, bundle);
                        break;
                    case FRAGMENT:
                        // A new fragment is built through its no-argument constructor on every
                        // navigate; without a callback it is built and dropped. A destination that
                        // is not a Fragment throws ClassCastException, caught below.
                        try {
                            Fragment fragment = (Fragment) destination.newInstance();
                            // The bundle is null only for a plain RouteRequest. BundleRouteRequest
                            // always passes its own, even when empty, so its fragment always gets
                            // arguments.
                            if (bundle != null) {
                                fragment.setArguments(bundle);
                            }
                            if (callback != null) {
                                // The callback runs on the thread that reached navigate: either
                                // the caller's, or the one the step calls onReady on.
                                callback.onResult(fragment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (debug) {
                                Log.e("Router", "请检查类是否继承了Fragment: " + e.getMessage());
                            }
                        }
                        break;
                    // UNKNOWN lands here and does nothing, without a log.
                    default:
                        break;
                }
            } else if (debug) {
                Log.e("Router", "未找到跳转目标: " + path);
            }
        } else if (debug) {
            Log.e("Router", "跳转路径为空，请检查路径");
        }
    }

    /**
     * With no step, navigation runs at once on the caller's thread. With one, nothing happens
     * until the step calls onReady, so a step that never calls it drops the route. path and bundle
     * are captured as references, so values put into the same request's bundle before onReady
     * still reach the destination.
     */
    private void navigateWithInterceptor(final String path, final Bundle bundle, RouteDialogStep interceptor, final RouteCallback callback) {
        if (PatchProxy.proxy(new Object[]{path, bundle, interceptor, callback}, this, changeQuickRedirect, false, 9624, new Class[]{String.class, Bundle.class, RouteDialogStep.class, RouteCallback.class}, void.class).isSupported) {
            return;
        }
        if (interceptor == null) {
            navigate(path, bundle, callback);
        } else {
            // Whichever of proceed/onResult/... the step calls ends in onReady.
            interceptor.intercept(new RouteCallback2() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onReady() {
                    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9630, new Class[0], void.class).isSupported) {
                        // Each call to onReady navigates again, so calling it twice opens the
                        // route twice.
                        navigate(path, bundle, callback);
                    }
                }
            });
        }
    }


    /**
     * 构建一个路由请求
     *
     * @param path 路由路径
     * @return request
     */
    public BundleRouteRequest buildRequest(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, 9625, new Class[]{String.class}, RouteRequest.class);
        if (result.isSupported) {
            return (BundleRouteRequest) result.result;
        }
        // Each call returns a new request; requests are not reused. Callers add arguments to
        // this request too, so it carries a bundle.
        return new BundleRouteRequest(path);
    }

    // The other names callers build a request by.
    public BundleRouteRequest build(String path) {
        return buildBundleRequest(path);
    }

    public BundleRouteRequest create(String path) {
        return buildBundleRequest(path);
    }

    public BundleRouteRequest newRequest(String path) {
        return buildBundleRequest(path);
    }

    public BundleRouteRequest newBuilder(String path) {
        return buildBundleRequest(path);
    }

    public BundleRouteRequest open(String path) {
        return buildBundleRequest(path);
    }

    /**
     * Overloads the private navigate only by arity: this one builds a request and goes nowhere
     * until that request's navigate() is called.
     */
    public BundleRouteRequest navigate(String path) {
        return buildBundleRequest(path);
    }

    /**
     * Builds the same request as buildRequest but under its own PatchProxy hook; all six synonyms
     * above come here, not to buildRequest.
     */
    public BundleRouteRequest buildBundleRequest(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, 9626, new Class[]{String.class}, BundleRouteRequest.class);
        if (result.isSupported) {
            return (BundleRouteRequest) result.result;
        }
        return new BundleRouteRequest(path);
    }

    /**
     * Base of the requests, with no bundle of its own: navigate passes a null bundle.
     */
    public static class RouteRequest {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Package-private so BundleRouteRequest's setters can write them; a null callback or
         * interceptor means none.
         */
        String path;
        RouteCallback callback;
        RouteDialogStep interceptor;

        /**
         * Package-private: code outside this package gets requests only through Router's builders.
         */
        RouteRequest(String path) {
            this.path = path;
        }


        /**
         * Sends a null bundle; the override in BundleRouteRequest sends its own instead.
         */
        public void navigate() {
            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9631, new Class[0], void.class).isSupported) {
                Router.getInstance().navigateWithInterceptor(path, null, interceptor, callback);
            }
        }
    }

    public static class BundleRouteRequest extends RouteRequest {
        public static ChangeQuickRedirect changeQuickRedirect;
        private Bundle bundle;

        BundleRouteRequest(String path) {
            super(path);
            // Created eagerly, so bundle is never null for this class and the put calls need no
            // check.
            bundle = new Bundle();
        }

        /**
         * Replaces any earlier callback, so a request holds one at most; every callback synonym
         * below ends here.
         */
        public BundleRouteRequest setCallback(RouteCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Replaces any earlier step; the step synonyms below, including addInterceptor with a
         * step, keep only the last one.
         */
        public BundleRouteRequest setInterceptor(RouteDialogStep interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        // The other names callers set the callback, the step and the arguments by, and navigate.
        public BundleRouteRequest callback(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest withCallback(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest routeWith(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest navigator(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest withNavigator(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest setNavigator(RouteCallback callback) {
            return setCallback(callback);
        }

        /**
         * Only sets the callback; navigation still needs navigate(), go(), start() or
         * navigation().
         */
        public BundleRouteRequest navigate(RouteCallback callback) {
            return setCallback(callback);
        }

        /**
         * With a RouteCallback argument this overload sets the callback; the RouteDialogStep
         * overload below sets the step.
         */
        public BundleRouteRequest addInterceptor(RouteCallback callback) {
            return setCallback(callback);
        }

        public BundleRouteRequest addInterceptor(RouteDialogStep interceptor) {
            return setInterceptor(interceptor);
        }

        public BundleRouteRequest withStep(RouteDialogStep interceptor) {
            return setInterceptor(interceptor);
        }

        public BundleRouteRequest addStep(RouteDialogStep interceptor) {
            return setInterceptor(interceptor);
        }

        /**
         * Calls the override of navigate in this class, so the bundle goes along; start and
         * navigation below do the same.
         */
        public void go() {
            navigate();
        }

        public void start() {
            navigate();
        }

        public void navigation() {
            navigate();
        }

        /**
         * Stores the value under the bundle type that matches it; a null is stored as a null
         * string, which the typed getters read as their default.
         */
        public BundleRouteRequest put(@NonNull String key, Object value) {
            // Order matters. Integer, Long, Double and Boolean are Serializable too, and a
            // Parcelable may also be Serializable, so the earlier tests win. Strings skip the
            // Serializable branch to land in putString. Float, Short, ArrayList and other
            // Serializables go through putSerializable, and any other object is stored as its
            // toString() text.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable && !(value instanceof String)) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, value == null ? null : value.toString());
            }
            return this;
        }

        /**
         * Synonyms of put, with the same type dispatch.
         */
        public BundleRouteRequest with(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest withParam(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest param(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest addParam(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest putValue(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest putExtra(@NonNull String key, Object value) {
            return put(key, value);
        }

        public BundleRouteRequest withExtra(@NonNull String key, Object value) {
            return put(key, value);
        }

        /**
         * Still dispatched by put: a String given here is stored with putString, and a Parcelable
         * one with putParcelable.
         */
        public BundleRouteRequest withSerializable(@NonNull String key, Serializable value) {
            return put(key, value);
        }

        /**
         * putString and putInt go to the typed setters, skipping put's instanceof chain.
         */
        public BundleRouteRequest putString(@NonNull String key, String value) {
            return withString(key, value);
        }

        public BundleRouteRequest putInt(@NonNull String key, int value) {
            return withInt(key, value);
        }

        /**
         * The typed setters store under their declared type directly, and each carries its own
         * PatchProxy hook, unlike put.
         */
        public BundleRouteRequest withDouble(@NonNull String key, double value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Double(value)}, this, changeQuickRedirect, false, 9636, new Class[]{String.class, double.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putDouble(key, value);
            return this;
        }

        public BundleRouteRequest withInt(@NonNull String key, int value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Integer(value)}, this, changeQuickRedirect, false, 9632, new Class[]{String.class, int.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putInt(key, value);
            return this;
        }

        public BundleRouteRequest withParcelable(@NonNull String key, Parcelable value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 9638, new Class[]{String.class, Parcelable.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putParcelable(key, value);
            return this;
        }

        public BundleRouteRequest withString(@NonNull String key, String value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 9633, new Class[]{String.class, String.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putString(key, value);
            return this;
        }

        /**
         * @param value ArrayList中item的class类型要求实现Parcelable
         */
        public BundleRouteRequest withParcelableArrayList(@NonNull String key, ArrayList<? extends Parcelable> value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 9639, new Class[]{String.class, ArrayList.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putParcelableArrayList(key, value);
            return this;
        }

        public BundleRouteRequest withStringArrayList(@NonNull String key, List<String> value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 9634, new Class[]{String.class, List.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            // An ArrayList or null is passed on as is; any other List is first copied into a new
            // ArrayList, since putStringArrayList takes only an ArrayList.
            bundle.putStringArrayList(key, value == null || value instanceof ArrayList ? (ArrayList<String>) value : new ArrayList<>(value));
            return this;
        }

        public BundleRouteRequest withBoolean(@NonNull String key, boolean value) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(value ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9637, new Class[]{String.class, boolean.class}, BundleRouteRequest.class);
            if (result.isSupported) {
                return (BundleRouteRequest) result.result;
            }
            bundle.putBoolean(key, value);
            return this;
        }

        @Override
        public void navigate() {
            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9640, new Class[0], void.class).isSupported) {
                // Passes this request's own bundle, never null, to the shared Router.
                Router.getInstance().navigateWithInterceptor(path, bundle, interceptor, callback);
            }
        }
    }

}
