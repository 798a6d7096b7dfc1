package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.UserCenterServer;

/**
 * Starts the user center stand-in where the settings point, then the game's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static UserCenterServer server;
    MainActivity activity;

    @Before
    public void start() throws IOException {
        if (server == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/he_sdk_config.properties")) {
                settings.load(in);
            }
            server = new UserCenterServer(URI.create(settings.getProperty("he_user_center_url")).getPort(),
                    settings.getProperty("he_init_secret"), settings.getProperty("he_init_iv"));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, as answers come from other threads.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void useNode(DcServerNode node) {
        HeSDKBuilder.getInstance().setDCServerNode(node);
    }

    DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HePassportDialogFragmentPassport");
    }

    /**
     * The passport page now shown.
     */
    Fragment page() {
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

    void type(int id, String text) {
        ((EditText) pageView(id)).setText(text);
    }

    String result() {
        return ((android.widget.TextView) activity.findViewById(R.id.main_result)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
