/*
 * Stand-in for the scanner library's configuration (a camera is a device, not rebuilt here). The
 * look of the camera screen is not drawn, so its setters keep nothing; start launches
 * ScanCodeActivity for a result through the activity's ActivityResultRegistry.
 */
package com.misarel.scancode;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Keeps only the activity given to create; every setter and buidler return this same object
 * unchanged, so a chained configuration reaches start with no effect on the scan.
 */
public class ScanCodeConfig {
    private final Activity activity;

    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeConfig create(Activity activity) {
        return new ScanCodeConfig(activity);
    }

    public ScanCodeConfig setStyle(int style) { return this; }

    public ScanCodeConfig setPlayAudio(boolean playAudio) { return this; }

    public ScanCodeConfig setAudioId(int audioId) { return this; }

    public ScanCodeConfig setLimitRect(boolean limitRect) { return this; }

    public ScanCodeConfig setScanSize(int size, int offsetX, int offsetY) { return this; }

    public ScanCodeConfig setShowFrame(boolean showFrame) { return this; }

    public ScanCodeConfig setFrameColor(int color) { return this; }

    public ScanCodeConfig setFrameRadius(int radius) { return this; }

    public ScanCodeConfig setFrameWith(int width) { return this; }

    public ScanCodeConfig setFrameLength(int length) { return this; }

    public ScanCodeConfig setShowShadow(boolean showShadow) { return this; }

    public ScanCodeConfig setShadeColor(int color) { return this; }

    public ScanCodeConfig setScanMode(int mode) { return this; }

    public ScanCodeConfig setScanDuration(int duration) { return this; }

    public ScanCodeConfig setScanBitmapId(int bitmapId) { return this; }

    public ScanCodeConfig setIdentifyMultiple(boolean identifyMultiple) { return this; }

    public ScanCodeConfig setQrCodeHintDrawableWidth(int width) { return this; }

    public ScanCodeConfig setQrCodeHintDrawableHeight(int height) { return this; }

    public ScanCodeConfig setStartCodeHintAnimation(boolean animation) { return this; }

    public ScanCodeConfig setQrCodeHintAlpha(float alpha) { return this; }

    public ScanCodeConfig buidler() {
        return this;
    }

    public void start(Class<?> activityClass, ActivityResultCallback<ActivityResult> callback) {
        ((ComponentActivity) activity).getActivityResultRegistry()
                .register("scan_code", new ActivityResultContracts.StartActivityForResult(), callback)
                .launch(new Intent(activity, activityClass));
    }
}
