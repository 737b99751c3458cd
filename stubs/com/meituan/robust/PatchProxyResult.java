// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the answer of a patch hook.
package com.meituan.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
