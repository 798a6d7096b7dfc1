/*
 * Callback for HePermissions.request, called for the granted list and for the denied list whenever
 * each is non-empty.
 */
package com.misarel.hei.android.permissions;

import java.util.List;

public interface OnPermission {
    /**
     * isAll: every permission asked for was granted.
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * quick: the system refused without asking, as the user chose "don't ask again".
     */
    void noPermission(List<String> denied, boolean quick);
}
