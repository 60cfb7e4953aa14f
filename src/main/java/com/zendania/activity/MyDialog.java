/*
 * Three-button chooser that acts through a static reference to SettingActivity instead of
 * returning a result.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;

import com.zendania.linkcall.R;

/**
 * The avatar source chooser SettingActivity opens: album or camera, run by the open
 * SettingActivity (SettingActivity.Setting), or cancel; it closes either way.
 */
public class MyDialog extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		findViewById(R.id.my_dialog_album).setOnClickListener(this);
		findViewById(R.id.my_dialog_camera).setOnClickListener(this);
		findViewById(R.id.my_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The reference is read at click time; when no SettingActivity is registered there, the
		// album and camera taps only close this screen, just like cancel.
		SettingActivity setting = SettingActivity.Setting;
		if (setting != null && v.getId() == R.id.my_dialog_album) {
			setting.doPickPhotoFromLocal();
		} else if (setting != null && v.getId() == R.id.my_dialog_camera) {
			setting.doTakePhoto();
		}
		finish();
	}
}
