/*
 * Hosts the tabs; the current tab lives in the static GlobalVar.MAIN_TAB_POSITION, so onCreate and
 * onNewIntent both reapply whatever position other code stored there. showTab builds one
 * transaction that adds, shows or hides the fragments. The contacts fragment reports its count
 * back through the listener.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.fragment.AddressContactFragment;
import com.zendania.uicompoent.fragment.MassFragment;
import com.zendania.uicompoent.fragment.MyHomeFragment;

/**
 * The main screen of a signed-in user: the top bar (left opens AddFriendActivity, right
 * ApplicationSettingActivity) and three tabs, phone contacts (with their count), mass and me.
 * A tab's fragment is added when the tab is first shown and then kept; a tab switch shows one and
 * hides the others. Results of activities the fragments start reach them through
 * FragmentActivity.onActivityResult.
 */
public class WhisperMainActivity extends LxBaseFragmentActivity implements
		AddressContactFragment.OnAddressBookContactsLoadFinishListener, View.OnClickListener {

	/**
	 * Index i means the same tab in TAB_IDS, mTabs, mFragments and the fragment tag "tab" + i.
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_contacts, R.id.main_tab_mass, R.id.main_tab_me };
	private final Fragment[] mFragments = new Fragment[3];
	private final TextView[] mTabs = new TextView[3];
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whisper_main_activity);
		mTitle = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(android.R.drawable.ic_menu_add);
		ImageView right = (ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		right.setImageResource(android.R.drawable.ic_menu_preferences);
		right.setVisibility(View.VISIBLE);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.top_layout_right_view).setOnClickListener(this);

		for (int i = 0; i < 3; i++) {
			mTabs[i] = (TextView) findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
			// After recreation the fragment manager has restored the tabs already shown, so they
			// are found by tag and never added twice; tabs never shown stay null.
			mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		showTab(GlobalVar.MAIN_TAB_POSITION);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTab(GlobalVar.MAIN_TAB_POSITION);
	}

	/**
	 * Shows tab index (0 when out of range), adding its fragment on first use, and remembers it in
	 * GlobalVar.MAIN_TAB_POSITION.
	 */
	private void showTab(int index) {
		// An out-of-range position such as 3 or -1 falls back to the contacts tab, and the
		// corrected value is the one stored.
		if (index < 0 || index > 2) {
			index = 0;
		}
		GlobalVar.MAIN_TAB_POSITION = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < 3; i++) {
			mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.bar : R.color.text));
			// A newly added fragment is visible, so it needs no show call.
			if (i == index && mFragments[i] == null) {
				mFragments[i] = i == 0 ? new AddressContactFragment() : i == 1 ? new MassFragment() : new MyHomeFragment();
				ft.add(R.id.main_tab_container, mFragments[i], "tab" + i);
			} else if (i == index) {
				ft.show(mFragments[i]);
			} else if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
		}
		// One commit applies every add, show and hide together.
		ft.commit();
		mTitle.setText(mTabs[index].getText());
	}

	@Override
	public void OnAddressBookContactsLoadFinish(int count) {
		mTabs[0].setText(getString(R.string.main_tab_contacts_count, count));
		// The title follows the count only while the contacts tab is current.
		if (GlobalVar.MAIN_TAB_POSITION == 0) {
			mTitle.setText(mTabs[0].getText());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_layout_left_view) {
			startActivity(new Intent(this, AddFriendActivity.class));
		} else if (id == R.id.top_layout_right_view) {
			startActivity(new Intent(this, ApplicationSettingActivity.class));
		} else {
			// A click on a tab id shows that tab even when it is already current, which copies its
			// label into the title again.
			for (int i = 0; i < 3; i++) {
				if (id == TAB_IDS[i]) {
					showTab(i);
				}
			}
		}
	}
}
