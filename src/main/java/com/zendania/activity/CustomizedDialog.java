/*
 * Shows a serialized DialogInfo in a dialog-styled activity and reports the user's choice back
 * through setResult.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendania.linkcall.R;

/**
 * A dialog-styled screen showing the AlertDialogManager.DialogInfo it is given. The positive
 * button returns RESULT_OK with the info's operateItemPosition; any other way out returns
 * RESULT_CANCELED.
 */
public class CustomizedDialog extends Activity implements View.OnClickListener {

	private AlertDialogManager.DialogInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required, since every field read below comes from it.
		mInfo = (AlertDialogManager.DialogInfo) getIntent().getSerializableExtra(AlertDialogManager.DialogInfo.DIALOG_INFO);
		// The title is decided before setContentView because requestWindowFeature must be called
		// before content is set.
		if (TextUtils.isEmpty(mInfo.title)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(mInfo.title);
		}
		setContentView(R.layout.customized_dialog);
		((TextView) findViewById(R.id.customized_dialog_content)).setText(mInfo.content);
		button(R.id.customized_dialog_positive, mInfo.positiveButton);
		button(R.id.customized_dialog_negative, mInfo.negativeButton);
		// Cancel is set up front, so back, the negative button and any other exit report it; only
		// the positive click overwrites it.
		setResult(RESULT_CANCELED);
	}

	/** A button without a label is hidden. */
	private void button(int id, String label) {
		TextView button = (TextView) findViewById(id);
		button.setText(label);
		// A null or empty label hides the button, so a dialog can show one button or none.
		button.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.customized_dialog_positive) {
			setResult(RESULT_OK, new Intent().putExtra(AlertDialogManager.DialogInfo.OPERATION_ITEM_POSITION,
					mInfo.operateItemPosition));
		}
		finish();
	}
}
