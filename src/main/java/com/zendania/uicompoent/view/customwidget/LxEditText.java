/*
 * A plain EditText subclass with only the (Context, AttributeSet) constructor, so it can be
 * inflated from XML but not built in code.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, declared in layouts (the nickname field of SettingActivity).
 */
public class LxEditText extends EditText {

	public LxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
