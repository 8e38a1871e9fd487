/*
 * Checks that CustomEditText returns false from onKeyPreIme for Back, leaving the key to the IME
 * or activity. Other keys are consumed and typed into the field.
 */
package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.gardevo.agilelink.controls.CustomEditText;

import org.junit.Test;

public class CustomEditTextTest extends ScreenTestBase {

    @Test
    public void backKeyGoesOnToImeOtherKeysToView() {
        start("Home");
        CustomEditText field = new CustomEditText(activity);
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // The KEYCODE_A press was consumed and inserted as text.
        assertEquals("a", field.getText().toString());
    }
}
