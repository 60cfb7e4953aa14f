/*
 * Keeps one FavoriteFragment in its container and drives it: each tab change and each successful
 * return from the details screen makes the fragment load a list again.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.fragment.FavoriteFragment;
import com.zendania.uicompoent.fragment.FavoriteFragment.ContentType;

/**
 * 我的收藏: hosts FavoriteFragment; the tabs choose the type of message shown.
 */
public class FavoriteActivity extends LxBaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	/** FavoriteFragment opens FavoriteDetailsActivity with this request through the activity. */
	public static final int REQUEST_DETAILS = 6;

	/**
	 * Holds either the restored instance or the newly added one; every tab change goes through it.
	 */
	private FavoriteFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up by container first and added only when missing.
		fragment = (FavoriteFragment) getSupportFragmentManager().findFragmentById(R.id.favorite_container);
		if (fragment == null) {
			fragment = new FavoriteFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.favorite_container, fragment).commit();
		}
		// Set before the fragment's view is created, also for a restored fragment.
		fragment.setIsFavorite(true);
		((RadioGroup) findViewById(R.id.favorite_types)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.favorite_tab_text:
			fragment.loadData(ContentType.TYPE_TEXT);
			break;
		case R.id.favorite_tab_picture:
			fragment.loadData(ContentType.TYPE_IMAGE);
			break;
		case R.id.favorite_tab_audio:
			fragment.loadData(ContentType.TYPE_AUDIO);
			break;
		case R.id.favorite_tab_location:
			fragment.loadData(ContentType.TYPE_LOACATION);
			break;
		// The all tab, and any id not listed here, loads every type.
		default:
			fragment.loadData(ContentType.TYPE_ALL);
			break;
		}
	}

	/**
	 * The details screen may have changed or removed the message, so the list is loaded again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, such as backing out of the details, keep the current list; the
		// reload reuses the type the fragment loaded last.
		if (REQUEST_DETAILS == requestCode && RESULT_OK == resultCode) {
			fragment.loadData(fragment.getCurrentType());
		}
	}
}
