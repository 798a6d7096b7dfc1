/*
 * Asks for a set of runtime permissions and sorts the answer. with starts a request, permission
 * adds each name, and request registers a multiple-permission contract with the activity's result
 * registry and launches it at once. The answer is split into granted and denied lists handed to an
 * OnPermission.
 */
package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A runtime-permission request through the activity's ActivityResultRegistry.
 */
public class HePermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private HePermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks a single permission without asking the user.
     */
    public static boolean isHasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static HePermissions with(Activity activity) {
        return new HePermissions(activity);
    }

    public HePermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * The activity must be a ComponentActivity, or the cast throws ClassCastException.
     */
    public void request(OnPermission onPermission) {
        ((ComponentActivity) activity).getActivityResultRegistry().register("he_permissions",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    boolean quick = false;
                    for (String permission : permissions) {
                        // A permission missing from the result map counts as denied, since only an
                        // explicit TRUE is granted.
                        if (Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                            // quick turns true if any denied permission no longer shows a
                            // rationale.
                            quick |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        }
                    }
                    // Both callbacks can run, hasPermission first: granting one of two permissions
                    // calls hasPermission(one, false) then noPermission(other, quick). With no
                    // permissions added neither runs.
                    if (!granted.isEmpty()) {
                        onPermission.hasPermission(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        onPermission.noPermission(denied, quick);
                    }
                }).launch(permissions.toArray(new String[0]));
    }
}
