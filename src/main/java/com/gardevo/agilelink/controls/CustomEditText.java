/*
 * Text field that hands back-key presses on to normal handling before the keyboard acts, and
 * stores an int the caller sets and reads.
 */
package com.gardevo.agilelink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that lets a back-key press pass through before the IME
 * consumes it.
 */
public class CustomEditText extends EditText{
	/**
	 * Only set and read through its accessors.
	 */
	private int len = 0;
	public int getLen() {
		return len;
	}
	public void setLen(int l){
		len = l;
	}
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomEditText(Context context) {
		super(context);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Returning false on back-key down lets normal dispatch continue. Every other event goes
		// through the view's regular dispatchKeyEvent.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_BACK){				
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
