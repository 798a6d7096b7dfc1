package com.brarelin.rxr.sea.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.android.view.passport.HePassportEmailFragment;
import com.misarel.hei.android.view.passport.HePassportRegistFragment;
import com.misarel.hei.core.R;

import org.junit.Test;

public class PassportDialogTest extends AppTest {

    @Test
    public void startOpensTheEmailScreenAndMovesBetweenScreens() {
        click(com.brarelin.rxr.sea.gp.R.id.main_login);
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
        assertEquals("0 login cancel", result());
    }
}
