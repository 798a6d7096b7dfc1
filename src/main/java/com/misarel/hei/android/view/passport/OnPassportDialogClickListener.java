/*
 * Declares what a passport page can ask of the dialog that hosts it: resize the dialog, switch to
 * another login channel, go back from the current page, or close.
 */
package com.misarel.hei.android.view.passport;

/**
 * What a passport page asks of the dialog that hosts it.
 */
public interface OnPassportDialogClickListener {
    void changeDialogHeight(int dialogHeight);

    /**
     * loginType is the channel to switch to; fromLoginType the page it is asked from.
     */
    void onChangeLoginType(PassportLoginType loginType, PassportLoginType fromLoginType);

    void onBackClick(PassportLoginType currentLoginType);

    void onCloseClick();
}
