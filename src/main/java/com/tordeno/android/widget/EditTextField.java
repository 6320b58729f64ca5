/*
 * An edit text that drops its focus when Back or Search reaches it before the keyboard. It returns
 * false, so the key still gets its normal handling.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextField extends AppCompatEditText {

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            clearFocus();
        }
        return false;
    }
}
