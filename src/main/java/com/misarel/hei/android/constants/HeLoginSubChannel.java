package com.misarel.hei.android.constants;

import java.util.Locale;

public enum HeLoginSubChannel {
    ShanYan,
    OneKey;

    /**
     * Locale.ROOT keeps the result the same on every device locale: ShanYan gives shanyan.
     */
    public String getLowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
