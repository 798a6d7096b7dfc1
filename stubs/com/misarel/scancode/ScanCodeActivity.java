/*
 * Stand-in for the scanner library's camera screen: the image file FRAME_FILE in the app's files
 * folder stands for the camera frame. ZXing decodes it as an image of the code alone; the result
 * carries "code" and "code_type" (0 for a one-dimensional code, 1 for QR), or RESULT_CANCELED when
 * no code is found.
 */
package com.misarel.scancode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;

public class ScanCodeActivity extends Activity {
    public static final String FRAME_FILE = "scan_frame.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = BitmapFactory.decodeFile(new File(getFilesDir(), FRAME_FILE).getPath());
        setResult(RESULT_CANCELED);
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                        Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
                setResult(RESULT_OK, new Intent().putExtra("code", result.getText())
                        .putExtra("code_type", result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 1 : 0));
            } catch (NotFoundException e) {
                // no code in the frame: the scan is cancelled
            }
        }
        finish();
    }
}
