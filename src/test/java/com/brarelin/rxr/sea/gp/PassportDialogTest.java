/*
 * Checks the passport dialog's screens without relying on login answers. It covers the default
 * email page and navigation to register and back, closing, the mobile page's country list, the
 * privacy checkbox and its links, the community page, and the other-logins row with its CN privacy
 * gate. Started activities are captured by Robolectric's shadow activity rather than launched, so
 * each one's intent can be read back.
 */
package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.HePassportDialogFragment;
import com.misarel.hei.android.view.passport.HePassportEmailFragment;
import com.misarel.hei.android.view.passport.HePassportMobileFragment;
import com.misarel.hei.android.view.passport.HePassportRegistFragment;
import com.misarel.hei.core.R;

import org.junit.Test;

import java.util.Locale;

public class PassportDialogTest extends AppTest {

    @Test
    public void startOpensTheEmailScreenAndMovesBetweenScreens() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // The launcher's login button opens the email page by default.
        assertTrue(page() instanceof HePassportEmailFragment);
        clickPage(R.id.he_passport_btn_register);
        assertTrue(page() instanceof HePassportRegistFragment);
        clickPage(R.id.he_passport_back);
        assertTrue(page() instanceof HePassportEmailFragment);
    }

    @Test
    public void closeReportsTheCancel() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        clickPage(R.id.he_passport_close);
        assertNull(dialog());
        // Closing writes 0 login cancel to the result line, unlike the 1 prefix a successful login
        // writes.
        assertEquals("0 login cancel", result());
    }

    @Test
    public void mobileChannelOpensTheMobileScreenWithTheLocaleCountry() {
        HePassportDialogFragment.showPassportLoginDialog(activity, "mobile", HeSDKAnalyticHelper.DcLoginCategory.LOGIN, "", false);
        idle();
        assertTrue(page() instanceof HePassportMobileFragment);
        Spinner countries = (Spinner) pageView(R.id.he_passport_sp_country);
        // Ten countries are listed, and the one matching the JVM's default locale is preselected,
        // so this test needs that locale to be in the list.
        assertEquals(10, countries.getCount());
        assertEquals(Locale.getDefault().getCountry(), ((HeCountryInfo) countries.getSelectedItem()).getCountryCode());
    }

    @Test
    public void privacyBoxKeepsItsStateAndItsLinksOpen() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // Ticking the box on the email page and then moving to register checks that its state
        // carries across pages.
        clickPage(R.id.he_passport_cb_privacy);
        clickPage(R.id.he_passport_btn_register);
        assertTrue(((CheckBox) pageView(R.id.he_passport_cb_privacy)).isChecked());
        TextView privacy = (TextView) pageView(R.id.he_passport_tv_privacy);
        // The privacy text holds two clickable spans in order, agreement first and policy second,
        // and each starts a view intent.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        links[0].onClick(privacy);
        assertEquals("https://passport.example/user-agreement", shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(privacy);
        assertEquals("https://passport.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void issueOpensTheCommunityPage() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        clickPage(R.id.he_passport_issue);
        // Reads the intent HeSDKCommunityHelper started: the page segment is ask, and deviceId
        // equals the Android id that start stored.
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("community.example", page.getHost());
        assertEquals("ask", page.getLastPathSegment());
        assertEquals("he-community-sea", page.getQueryParameter("appId"));
        assertEquals(UDIDUtils.getAndroidId(activity), page.getQueryParameter("deviceId"));
    }

    @Test
    public void otherLoginsShowTheOtherChannelsAndNeedPrivacyOnCn() {
        useNode(DcServerNode.CN);
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
        // On CN the row holds five icons, and index 2 logs in directly, so it is refused while
        // privacy is unticked and the email page stays.
        assertEquals(5, otherLoginIcons().size());
        otherLoginIcons().get(2).performClick();
        assertEquals("Please agree to the User Agreement and the Privacy Policy first", toast());
        assertTrue(page() instanceof HePassportEmailFragment);
        // Index 0 only switches to the mobile page, which needs no agreement.
        otherLoginIcons().get(0).performClick();
        idle();
        assertTrue(page() instanceof HePassportMobileFragment);
    }
}
