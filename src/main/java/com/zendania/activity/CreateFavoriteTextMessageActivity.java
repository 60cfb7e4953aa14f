/*
 * Collects one text for a mass message and waits for the friend picker's answer before closing.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zendania.linkcall.R;
import com.zendania.util.MassUtil;

/**
 * Text editor of the mass message ("isMass"): the text goes to FriendsListActivity (type 1), and
 * this screen closes once the friends are confirmed there.
 */
public class CreateFavoriteTextMessageActivity extends LxBaseActivity {

	private static final int REQUEST_CODE_FRIENDS = 1;

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_text_message);
		mEditText = (EditText) findViewById(R.id.create_favorite_text_et);
		findViewById(R.id.whisper_mainactivity_top_left_iv).setOnClickListener(this);
		findViewById(R.id.whisper_mainactivity_top_right_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view but the top-right button is the back arrow, which leaves without a result.
		if (v.getId() != R.id.whisper_mainactivity_top_right_tv) {
			finish();
			return;
		}
		// Trimming first means a whitespace-only text counts as empty and the tap does nothing; a
		// tap outside mass mode does nothing either.
		String text = mEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(text) && getIntent().getBooleanExtra("isMass", false)) {
			Intent intent = new Intent(this, FriendsListActivity.class);
			intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_TEXT);
			intent.putExtra(MassUtil.VALUE, text);
			startActivityForResult(intent, REQUEST_CODE_FRIENDS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling in the picker returns here with the text still in the editor; only RESULT_OK
		// closes this screen.
		if (requestCode == REQUEST_CODE_FRIENDS && resultCode == RESULT_OK) {
			finish();
		}
	}
}
