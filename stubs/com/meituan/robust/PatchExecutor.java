// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the patch runner. It lists,
// fetches and verifies the patches through the app's PatchManipulate and reports each step; a patch is
// compiled Dalvik code that this host cannot load, so none is applied (onPatchApplied reports false).
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public class PatchExecutor extends Thread {
    protected Context context;
    protected PatchManipulate patchManipulate;
    protected RobustCallBack robustCallBack;

    public PatchExecutor(Context context, PatchManipulate patchManipulate, RobustCallBack robustCallBack) {
        this.context = context.getApplicationContext();
        this.patchManipulate = patchManipulate;
        this.robustCallBack = robustCallBack;
    }

    @Override
    public void run() {
        try {
            List<Patch> patches = patchManipulate.fetchPatchList(context);
            robustCallBack.onPatchListFetched(patches != null, true, patches);
            if (patches == null) {
                return;
            }
            for (Patch patch : patches) {
                boolean fetched = patchManipulate.ensurePatchExist(patch);
                robustCallBack.onPatchFetched(fetched, true, patch);
                if (!fetched) {
                    continue;
                }
                if (!patchManipulate.verifyPatch(context, patch)) {
                    robustCallBack.logNotify("verifyPatch failure, patch info: " + patch.getName(), "PatchExecutor");
                    continue;
                }
                robustCallBack.onPatchApplied(false, patch);
            }
        } catch (Throwable t) {
            robustCallBack.exceptionNotify(t, "PatchExecutor.run");
        }
    }
}
