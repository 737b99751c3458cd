// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the hook at the top of every
// method. No patch is loaded, so no hook applies and each method goes on to its own body.
package com.meituan.robust;

public class PatchProxy {

    /**
     * Always gives isSupported false and a null result; Robust, given a redirect that supports the
     * method, runs the patch and returns its result.
     */
    public static PatchProxyResult proxy(Object[] params, Object current, ChangeQuickRedirect changeQuickRedirect,
                                         boolean isStatic, int methodNumber, Class[] paramsClass, Class returnType) {
        return new PatchProxyResult();
    }

    public static boolean isSupport(Object[] params, Object current, ChangeQuickRedirect changeQuickRedirect,
                                    boolean isStatic, int methodNumber, Class[] paramsClass, Class returnType) {
        return false;
    }

    public static Object accessDispatch(Object[] params, Object current, ChangeQuickRedirect changeQuickRedirect,
                                        boolean isStatic, int methodNumber, Class[] paramsClass, Class returnType) {
        return null;
    }

    public static void accessDispatchVoid(Object[] params, Object current, ChangeQuickRedirect changeQuickRedirect,
                                          boolean isStatic, int methodNumber, Class[] paramsClass, Class returnType) {
    }
}
