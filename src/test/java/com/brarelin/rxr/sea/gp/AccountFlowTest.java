/*
 * Drives whole account journeys through the passport dialog against the local UserCenterServer.
 * These cover email sign-up and login, password reset, mobile SMS login, one-tap logins from the
 * other-logins row, binding, refusals made before any request, and an unreachable server. Each
 * step types into the visible page, clicks, then waits on the launcher's result text or a new
 * toast, because answers arrive from OkHttp threads. Verification codes are read back from the
 * server under a purpose:address key.
 */
package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.HePassportDialogFragment;
import com.misarel.hei.android.view.passport.HePassportEmailFragment;
import com.misarel.hei.core.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowTest extends AppTest {

    /**
     * Reads the SDK's temp user afresh each call, so values after a login reflect that login.
     */
    private static HeSDKUserInfoManager.TempUser user() {
        return HeSDKUserInfoManager.getInstance().getTempUser();
    }

    private void logIn(String email, String password) throws InterruptedException {
        // The result and the toast count are captured first, so the wait ends on a changed result
        // (success) or any new toast (failure). Counting toasts catches a failure even when it
        // repeats the previous toast's text.
        String before = result();
        int toasts = ShadowToast.shownToastCount();
        type(R.id.he_passport_et_email, email);
        type(R.id.he_passport_et_pwd, password);
        clickPage(R.id.he_passport_btn_login);
        await(() -> !result().equals(before) || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void signUpThenLogInWithTheRightPasswordOnly() throws Exception {
        // signUp returns with the dialog gone and the new user logged in.
        signUp("ann@example.com", "secret1");
        assertTrue(result().startsWith("1 login"));
        assertEquals("email", user().getFrom());
        // Kept to show that a later password login for the same email resolves to the same channel
        // uid.
        String uid = user().getChannelUid();

        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // A wrong password leaves the result line alone and only shows a toast.
        logIn("ann@example.com", "wrong");
        assertEquals("wrong email or password", toast());
        logIn("ann@example.com", "secret1");
        assertEquals(uid, user().getChannelUid());

        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // Registering an email that is already taken is refused by the server, and that toast
        // comes only after the request, hence the await.
        clickPage(R.id.he_passport_btn_register);
        type(R.id.he_passport_regist_et_email, "ann@example.com");
        type(R.id.he_passport_regist_et_pwd, "other");
        clickPage(R.id.he_passport_regist_btn_login);
        await(() -> "email already registered".equals(toast()));
    }

    @Test
    public void forgetResetsThePassword() throws Exception {
        signUp("ben@example.com", "old-pass");
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // The reset code is requested first, then read back from the server under the reset: key
        // once it exists.
        clickPage(R.id.he_passport_btn_forget);
        type(R.id.he_passport_forget_et_email, "ben@example.com");
        clickPage(R.id.he_passport_forget_btn_getcode);
        await(() -> server.code("reset:ben@example.com") != null);
        type(R.id.he_passport_forget_et_code, server.code("reset:ben@example.com"));
        type(R.id.he_passport_forget_et_pwd, "new-pass");
        type(R.id.he_passport_forget_et_pwd2, "new-pass");
        clickPage(R.id.he_passport_forget_btn_comfirm);
        // A successful reset returns to the email login page, which the following logIn calls type
        // into.
        await(() -> page() instanceof HePassportEmailFragment);

        logIn("ben@example.com", "old-pass");
        assertEquals("wrong email or password", toast());
        // The old-password attempt left the sign-up result in place, so a changed result proves
        // the new password logged in.
        String before = result();
        logIn("ben@example.com", "new-pass");
        assertTrue(result().startsWith("1 login") && !result().equals(before));
    }

    @Test
    public void mobileLogsInWithTheSmsCodeOnly() throws Exception {
        // Opens the dialog straight on the mobile page by channel name, bypassing the launcher
        // button.
        HePassportDialogFragment.showPassportLoginDialog(activity, "mobile", HeSDKAnalyticHelper.DcLoginCategory.LOGIN, "", false);
        idle();
        ((Spinner) pageView(R.id.he_passport_sp_country)).setSelection(6);
        // With index 6 selected, the server keys the code as mobile:+65 81234567, so the dial
        // prefix comes from the spinner rather than the typed number.
        type(R.id.he_passport_et_mobile, "81234567");
        clickPage(R.id.he_passport_mobile_btn_getcode);
        await(() -> server.code("mobile:+65 81234567") != null);
        // An extra digit makes the code wrong on purpose, giving a wrong code toast and no login.
        type(R.id.he_passport_et_mobile_code, server.code("mobile:+65 81234567") + "9");
        clickPage(R.id.he_passport_btn_login);
        await(() -> "wrong code".equals(toast()));
        type(R.id.he_passport_et_mobile_code, server.code("mobile:+65 81234567"));
        clickPage(R.id.he_passport_btn_login);
        await(() -> result().startsWith("1 login"));
        assertEquals("mobile", user().getFrom());
    }

    @Test
    public void oneKeyGuestAndThirdPartyLogInFromTheOtherLoginsRow() throws Exception {
        // Entry i pairs with row icon i + 1, so this order must follow the row after its first
        // icon.
        String[] froms = {"onekey", "guest", "googleplay"};
        for (int i = 0; i < froms.length; i++) {
            String before = result();
            click(com.brarelin.rxr.sea.gp.R.id.main_login);
            // Each login closes the dialog, so it is reopened on every round.
            otherLoginIcons().get(i + 1).performClick();
            await(() -> !result().equals(before));
            assertTrue(result().startsWith("1 login"));
            assertEquals(froms[i], user().getFrom());
        }
    }

    @Test
    public void bindEmailAndMobileBindToTheLoggedInUser() throws Exception {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // Index 2 is the guest channel in the order above, which gives a logged-in user to bind
        // to.
        otherLoginIcons().get(2).performClick();
        await(() -> result().startsWith("1 login"));
        // Bind results must contain this JSON fragment to show the bind went to the guest user.
        String uid = "\"uid\":\"" + user().getChannelUid() + "\"";

        click(com.brarelin.rxr.sea.gp.R.id.main_bind_email);
        // The bind flow reuses the email page with its register button hidden.
        assertEquals(View.GONE, pageView(R.id.he_passport_btn_register).getVisibility());
        logIn("cat@example.com", "cat-pass");
        assertTrue(result().startsWith("1 bind") && result().contains(uid));

        click(com.brarelin.rxr.sea.gp.R.id.main_bind_mobile);
        type(R.id.he_passport_et_mobile, "5550100");
        clickPage(R.id.he_passport_mobile_btn_getcode);
        await(() -> server.code("mobile:+1 5550100") != null);
        type(R.id.he_passport_et_mobile_code, server.code("mobile:+1 5550100"));
        ((TextView) activity.findViewById(com.brarelin.rxr.sea.gp.R.id.main_result)).setText("");
        // The result line was just cleared, so the await cannot pass on the email bind's text,
        // which also begins with 1 bind.
        clickPage(R.id.he_passport_btn_login);
        await(() -> result().startsWith("1 bind"));
        assertTrue(result().contains(uid));

        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // Logging in with the bound email now returns the guest's uid, so the bind linked the two.
        logIn("cat@example.com", "cat-pass");
        assertTrue(result().contains(uid));
    }

    @Test
    public void emptyFieldsDifferentPasswordsAndUncheckedPrivacyOnCnAreRefusedBeforeAnyRequest() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // Empty fields are refused locally with a toast, so no await is needed.
        clickPage(R.id.he_passport_btn_login);
        assertEquals("Please fill in every field", toast());

        clickPage(R.id.he_passport_btn_forget);
        type(R.id.he_passport_forget_et_email, "dan@example.com");
        type(R.id.he_passport_forget_et_code, "123456");
        type(R.id.he_passport_forget_et_pwd, "one");
        type(R.id.he_passport_forget_et_pwd2, "two");
        // Mismatched passwords are refused before the code is ever checked.
        clickPage(R.id.he_passport_forget_btn_comfirm);
        assertEquals("The two passwords are not the same", toast());

        // The CN node turns on the privacy-agreement check for the next attempt.
        useNode(DcServerNode.CN);
        clickPage(R.id.he_passport_back);
        type(R.id.he_passport_et_email, "dan@example.com");
        type(R.id.he_passport_et_pwd, "dan-pass");
        clickPage(R.id.he_passport_btn_login);
        assertEquals("Please agree to the User Agreement and the Privacy Policy first", toast());
        // No ProgressDialog appeared, so the refusal came before any request started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void anUnreachableUserCenterIsToastedAndTheLoadingEnds() throws Exception {
        // Clearing the static reference makes the next test's start build a new server; until then
        // every request fails to connect.
        server.stop();
        server = null;
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        logIn("fay@example.com", "fay-pass");
        // The IOException's toString becomes the toast, so the toast begins with the exception's
        // class name.
        assertTrue(toast(), toast().startsWith("java.net.ConnectException"));
        // The loading dialog must also be dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
