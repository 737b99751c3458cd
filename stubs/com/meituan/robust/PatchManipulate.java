// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the app's side of patch loading
// (which patches there are, whether one is intact, fetching it).
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public abstract class PatchManipulate {

    protected abstract List<Patch> fetchPatchList(Context context);

    protected abstract boolean verifyPatch(Context context, Patch patch);

    protected abstract boolean ensurePatchExist(Patch patch);
}
