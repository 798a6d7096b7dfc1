/*
 * Each helper fixes the resource type and resolves a name against the app's package.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the SDK does not depend on the ids of its own R.
 */
public class RR {
    public static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and it searches
        // by name on every call, which is slower than a direct R field.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int string(Context context, String name) {
        return id(context, name, "string");
    }

    public static int raw(Context context, String name) {
        return id(context, name, "raw");
    }

    public static int color(Context context, String name) {
        return id(context, name, "color");
    }

    public static int mipmap(Context context, String name) {
        return id(context, name, "mipmap");
    }
}
