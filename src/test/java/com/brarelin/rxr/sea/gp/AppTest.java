/*
 * Base for the Robolectric tests. Before each test it ensures a UserCenterServer listens on the
 * port of he_user_center_url, using the same init secret and IV the app reads, then launches
 * MainActivity. The helpers find the passport dialog by tag, the visible page inside it, and views
 * on that page. They idle the main looper after clicks so that posted work runs. await covers the
 * OkHttp threads by sleeping and idling until a condition holds.
 */
package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.view.passport.HePassportEmailCodeFragment;
import com.misarel.hei.core.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.UserCenterServer;

/**
 * Starts the user center stand-in where the settings point, then the game's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server outlives the per-test instances; a test that nulls it makes the next
     * start create another.
     */
    static UserCenterServer server;
    MainActivity activity;

    @Before
    public void start() throws IOException {
        if (server == null) {
            Properties settings = new Properties();
            // The path is relative to the working directory, so tests must run from the module
            // folder.
            try (FileInputStream in = new FileInputStream("src/main/assets/he_sdk_config.properties")) {
                settings.load(in);
            }
            // Port, secret and IV come from the same file the app reads, so the server can decrypt
            // what HeSDKUserCenterHelper encrypts.
            server = new UserCenterServer(URI.create(settings.getProperty("he_user_center_url")).getPort(),
                    settings.getProperty("he_init_secret"), settings.getProperty("he_init_iv"));
        }
        // The device's id, which Robolectric's device leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, as answers come from other threads.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 10 ms, about four seconds, before the final assert fails with
        // the latest toast as a hint.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("last toast: " + toast(), condition.getAsBoolean());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void useNode(DcServerNode node) {
        HeSDKBuilder.getInstance().setDCServerNode(node);
    }

    DialogFragment dialog() {
        // Null once the dialog is dismissed, which signUp waits for.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HePassportDialogFragmentPassport");
    }

    /**
     * The passport page now shown.
     */
    Fragment page() {
        // The first visible child fragment counts as the page, and the result is null when none is
        // visible; if the dialog is gone, this throws.
        for (Fragment fragment : dialog().getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    View pageView(int id) {
        return page().requireView().findViewById(id);
    }

    void clickPage(int id) {
        pageView(id).performClick();
        idle();
    }

    /**
     * Sets the text directly, without key events, on a view of the visible page.
     */
    void type(int id, String text) {
        ((EditText) pageView(id)).setText(text);
    }

    /**
     * The other-logins row of the page: the settings' channels but the page's own, in order.
     */
    List<View> otherLoginIcons() {
        List<View> icons = new ArrayList<>();
        // Only ImageView children count, so other views in the row are skipped and the indexes
        // stay aligned to icons.
        ViewGroup row = (ViewGroup) pageView(R.id.he_passport_other_login_ll);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ImageView) {
                icons.add(row.getChildAt(i));
            }
        }
        return icons;
    }

    /**
     * Signs a new email up through the dialog, with the code that the stand-in sent.
     */
    void signUp(String email, String password) throws InterruptedException {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        clickPage(R.id.he_passport_btn_register);
        type(R.id.he_passport_regist_et_email, email);
        type(R.id.he_passport_regist_et_pwd, password);
        clickPage(R.id.he_passport_regist_btn_login);
        // The code page appearing means the send finished, so the server has a code to read.
        await(() -> page() instanceof HePassportEmailCodeFragment);
        // The code is looked up under register: followed by the email.
        type(R.id.he_passport_et_email_code, server.code("register:" + email));
        clickPage(R.id.he_passport_btn_confirm);
        // The dialog closes only when sign-up completes.
        await(() -> dialog() == null);
    }

    String result() {
        // The launcher's result line, which the tests read for prefixes such as 1 login or 0 login
        // cancel.
        return ((android.widget.TextView) activity.findViewById(com.brarelin.rxr.sea.gp.R.id.main_result)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
