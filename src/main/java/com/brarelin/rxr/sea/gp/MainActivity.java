/*
 * Demo screen for the SDK: it starts the SDK with a listener that prints every result, then wires
 * four buttons to the passport dialog's login and bind screens and to QR login info.
 */
package com.brarelin.rxr.sea.gp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKScanCodeHelper;
import com.misarel.hei.android.view.passport.HePassportDialogFragment;

/**
 * The game's launcher: inits the SDK, offers its public calls and shows each result it gets.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView result = findViewById(R.id.main_result);
        // Every result, from the passport dialog or the QR step, lands here as "code type msg",
        // for example "0 login cancel" after a cancelled login.
        HeSDKResultListener listener = (code, type, msg) -> result.setText(code + " " + type + " " + msg);
        // Must run before any button can fire, since the SDK reads its settings and listener from
        // this call.
        HeSDKBuilder.getInstance().init(this, listener);
        findViewById(R.id.main_login).setOnClickListener(v -> HePassportDialogFragment.showPassportLoginDialog(this,
                HeLoginChannel.email.name(), HeSDKAnalyticHelper.DcLoginCategory.LOGIN, "", false));
        findViewById(R.id.main_bind_email).setOnClickListener(v -> HePassportDialogFragment.showBindEmailLoginDialog(this));
        findViewById(R.id.main_bind_mobile).setOnClickListener(v -> HePassportDialogFragment.showBindMobileDialog(this));
        findViewById(R.id.main_scan).setOnClickListener(v -> HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(this, listener));
    }
}
