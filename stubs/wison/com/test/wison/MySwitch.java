/*
 * Stand-in for com.test.wison.MySwitch, an outside on/off switch widget that no package registry
 * serves: the platform Switch (a CompoundButton) does its job.
 */
package com.test.wison;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class MySwitch extends Switch {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
