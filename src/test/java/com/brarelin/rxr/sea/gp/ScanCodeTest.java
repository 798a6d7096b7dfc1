/*
 * Tests the scan helper and the launcher's QR login under Robolectric, with the camera replaced by
 * an image file. Each scan first writes a code image to the scanner's frame file. Then the helper
 * or the main_scan button launches the scanner for a result, and scan() builds that scanner from
 * the launched intent and hands its result back. The frame must be written before scan(), because
 * the scanner decodes it while it is being created. The QR login cases check the helper's final
 * result string and what the server recorded for the QR's refreshToken.
 */
package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.helper.HeSDKScanCodeHelper;
import com.misarel.scancode.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.UserCenterServer;

public class ScanCodeTest extends AppTest {

    /**
     * Sets the camera permission on the shadow application, so the app's permission check sees it
     * as granted or denied.
     */
    private void camera(boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    /**
     * Puts the code image where the scanner stand-in reads its camera frame.
     */
    private void frame(String text, BarcodeFormat format) throws Exception {
        // A QR code is written as a 300 by 300 square, and other formats as 300 wide by 100 high.
        // The file is overwritten on each call, so a scan reads the last frame written.
        UserCenterServer.writeCodeImage(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 100,
                new File(activity.getFilesDir(), ScanCodeActivity.FRAME_FILE));
    }

    /**
     * Runs the scanner that the helper launched and hands its result back.
     */
    private Intent scan() {
        // Takes the next intent queued by startActivityForResult, so the helper must already have
        // launched the scanner.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        // setup() runs onCreate, where the scanner decodes the frame and finishes, so its result
        // code and intent are already set here.
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, launched.intent).setup().get();
        // Delivers the scanner's result to the launcher as the answer to the launched intent.
        // idle() then runs the helper's callback and anything it posts.
        shadowOf(activity).receiveResult(launched.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        // Is null when no code was found, because the scanner then sets RESULT_CANCELED without an
        // intent.
        return shadowOf(scanner).getResultIntent();
    }

    /**
     * Presses the launcher's scan-to-log-in with this QR text in front of the camera.
     */
    private void scanToLogIn(String qrText) throws Exception {
        frame(qrText, BarcodeFormat.QR_CODE);
        click(com.brarelin.rxr.sea.gp.R.id.main_scan);
        scan();
    }

    private AlertDialog confirmDialog() throws InterruptedException {
        // ProgressDialog is an AlertDialog, so while a request is running the latest dialog can be
        // a progress dialog. This waits until the latest dialog is a showing dialog of another
        // kind.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work posted by the button's handler before the caller checks any result.
        idle();
    }

    @Test
    public void scanCodeReturnsTheTextOfAQrAndOfABarcodeImage() throws Exception {
        // Each helper callback is recorded as "code type msg".
        List<String> results = new ArrayList<>();
        camera(true);
        frame("hello qr", BarcodeFormat.QR_CODE);
        HeSDKScanCodeHelper.getInstance().scanCode(activity, (code, type, msg) -> results.add(code + " " + type + " " + msg));
        // code_type comes from the scanner's own result intent, not from the helper: 1 for QR
        // here, 0 for CODE_128 below.
        assertEquals(1, scan().getIntExtra("code_type", -1));
        frame("SEC12345", BarcodeFormat.CODE_128);
        HeSDKScanCodeHelper.getInstance().scanCode(activity, (code, type, msg) -> results.add(code + " " + type + " " + msg));
        assertEquals(0, scan().getIntExtra("code_type", -1));
        // With no frame file the decode fails and the scanner cancels. The helper then reports
        // code 0 with an empty message, as the last expected entry shows.
        new File(activity.getFilesDir(), ScanCodeActivity.FRAME_FILE).delete();
        HeSDKScanCodeHelper.getInstance().scanCode(activity, (code, type, msg) -> results.add(code + " " + type + " " + msg));
        scan();
        assertEquals(Arrays.asList("1 scancode hello qr", "1 scancode SEC12345", "0 scancode "), results);
    }

    @Test
    public void confirmedQrLoginLogsTheWaitingDeviceInOnce() throws Exception {
        // The QR login is confirmed as this logged-in user.
        signUp("eve@example.com", "eve-pass");
        camera(true);
        // Registers device tv-1 as waiting and returns its QR text with a fresh refreshToken.
        String qr = server.newQrLogin("android", "tv-1");
        scanToLogIn(qr);
        press(confirmDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> result().equals("1 qrlogin asyncUserinfo success"));
        // The server records the confirming user's uid against the refreshToken taken from the
        // QR's query.
        assertEquals(HeSDKUserInfoManager.getInstance().getTempUser().getChannelUid(),
                server.qrLoginUser(Uri.parse(qr).getQueryParameter("refreshToken")));

        // Scanning the same QR again gets state 14 because the token already has a user, and this
        // time no dialog is answered.
        scanToLogIn(qr);
        await(() -> result().equals("0 qrlogin verifyRefreshToken failed: 14  refresh token already used"));
    }

    @Test
    public void cancelUnknownTokenOtherHostAndDeniedCameraEndAsTheHelperSays() throws Exception {
        camera(true);
        String qr = server.newQrLogin("android", "tv-2");
        scanToLogIn(qr);
        press(confirmDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling sends no request, so the result is checked straight away.
        assertEquals("0 qrlogin uer cancel", result());

        // Putting an x in front of the token makes a token the server does not hold, which gives
        // state 13.
        scanToLogIn(qr.replace("refreshToken=", "refreshToken=x"));
        await(() -> result().equals("0 qrlogin verifyRefreshToken failed: 13  unknown refresh token"));

        scanToLogIn(qr.replace("qrlogin.example", "other.example"));
        // A QR text with another host is turned down without a request, and the message carries
        // the whole text.
        assertEquals("0 qrlogin invalid qrcode: " + qr.replace("qrlogin.example", "other.example"), result());

        camera(false);
        // The first pass presses the positive button of the denial dialog and the second pass
        // presses the negative one.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            click(com.brarelin.rxr.sea.gp.R.id.main_scan);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Robolectric records the permission request but does not answer it, so the test
            // delivers the denial with the recorded request code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            press(ShadowAlertDialog.getLatestAlertDialog(), button);
        }
        // The positive press opened the app's details screen in Settings. The negative press ended
        // the flow with "no permission".
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("0 qrlogin no permission", result());
    }
}
