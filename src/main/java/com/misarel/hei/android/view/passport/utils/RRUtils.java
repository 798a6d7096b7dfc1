/*
 * Translates a resource id compiled against one R class into the id that RR.id finds for the same
 * entry name and type. Every public helper funnels through map. stringTo and colorTo then load the
 * actual string or color value from that mapped id.
 */
package com.misarel.hei.android.view.passport.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.misarel.hei.android.utils.RR;

/**
 * Maps a resource id of the SDK's R to the app's resource of the same name and type.
 */
public class RRUtils {
    /**
     * Reads resId's entry name and type name from the context's Resources, so resId must exist
     * there or Resources.NotFoundException is thrown. RR.id then resolves that name and type pair
     * to an id.
     */
    private static int map(Context context, int resId) {
        Resources resources = context.getResources();
        return RR.id(context, resources.getResourceEntryName(resId), resources.getResourceTypeName(resId));
    }

    public static String stringTo(Context context, int resId) {
        return context.getString(string(context, resId));
    }

    public static int colorTo(Context context, int resId) {
        return ContextCompat.getColor(context, map(context, resId));
    }

    public static int string(Context context, int resId) {
        return map(context, resId);
    }

    public static int layout(Context context, int resId) {
        return map(context, resId);
    }

    public static int style(Context context, int resId) {
        return map(context, resId);
    }

    public static int id(Context context, int resId) {
        return map(context, resId);
    }

    public static int drawable(Context context, int resId) {
        return map(context, resId);
    }
}
