/*
 * Two-level picture picker: this screen shows the folder fragment and relays the single path
 * chosen in the grid back to its own caller.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.fragment.BucketImageFragment;
import com.zendania.util.MediaChooserUtil;

/**
 * Picture picker: lists the image folders (BucketImageFragment); the folder's grid
 * (SelectImgGridViewActivity, request 36) returns the picked path, which goes back to the caller
 * as RESULT_OK with "img_list".
 */
public class SelectImgActivity extends LxBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Matched in onActivityResult to tell the grid's answer apart from other results.
	 */
	public static final int REQUEST_CODE_GRID = 36;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img_activity);
		findViewById(R.id.whisper_mainactivity_top_left_iv).setOnClickListener(this);
		// The fragment is retained, so it is added only once.
		if (savedInstanceState == null) {
			// Without the extra, the select type is 0.
			int selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, 0);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.select_img_fragment_container, BucketImageFragment.getInstance(selectType)).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the grid brings no RESULT_OK, so this picker stays open for another
		// folder.
		if (requestCode == REQUEST_CODE_GRID && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("img_list", data.getStringArrayListExtra("img_list")));
			finish();
		}
	}
}
