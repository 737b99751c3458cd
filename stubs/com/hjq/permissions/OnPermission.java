// Stand-in for XXPermissions (a runtime-permission helper, not served by any registry): the answer of a
// request. hasPermission gets the granted ones (isAll when every one was), noPermission the denied ones
// (quick when one of them is denied for good, so that only the settings page can grant it).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
