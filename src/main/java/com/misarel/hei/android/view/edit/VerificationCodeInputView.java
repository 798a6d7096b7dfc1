/*
 * An edit text that turns text changes into two callbacks: one for any edit and one when the text
 * reaches six characters.
 */
package com.misarel.hei.android.view.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A code field that reports each change, and the code once all its digits are typed.
 */
public class VerificationCodeInputView extends AppCompatEditText {
    private static final int CODE_LENGTH = 6;

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputListener(OnInputListener listener) {
        // Adds a watcher rather than replacing one, so each call adds another listener that also
        // fires.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, deletions and setText included, before the length check.
                listener.onInput();
                // Exact length only: the sixth character triggers onComplete, and deleting a
                // seventh back to six triggers it again.
                if (s.length() == CODE_LENGTH) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    public interface OnInputListener {
        void onComplete(String content);

        void onInput();
    }
}
