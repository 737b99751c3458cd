// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the type of the
// per-class patch hook field. No patch is ever loaded here, so every such field stays null.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
