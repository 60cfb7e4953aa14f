/*
 * Shows a full-screen single-choice list of countries from AppInfoUtil and returns the tapped
 * position to the caller. The caller passes the current index under key_curr_country_index, that
 * row is pre-checked, and the chosen position comes back under the same key with RESULT_OK.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.linkcall.R;
import com.zendania.util.AppInfoUtil;

public class CountrySelectActivity extends LxBaseActivity {

	private ListView mCountryListView;
	private int mCurrentCIndex;
	ArrayAdapter<AppInfoUtil.CountryInfo>  mArrayAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why both calls sit
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.country_select_view);

		Bundle bundle = getIntent().getExtras();

		if (null != bundle) {
			// Without extras the index stays 0, so the first country is pre-checked.
			mCurrentCIndex = bundle.getInt(
					"key_curr_country_index", 0);
		}

		initViews();
	}

	protected void initViews() {

		mCountryListView = (ListView) findViewById(R.id.select_country);
		mArrayAdapter = new ArrayAdapter<AppInfoUtil.CountryInfo>(
				getBaseContext(), android.R.layout.simple_list_item_single_choice,
				AppInfoUtil.getCountryInfos(getBaseContext()));
		mCountryListView.setAdapter(mArrayAdapter);
		mCountryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent resultIntent = new Intent();
				// The result is the list position, not a country object, so the caller must index
				// the same country list.
				resultIntent.putExtra("key_curr_country_index",
						position);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		// Pre-checking is skipped when there are no countries.
		if (AppInfoUtil.getCountryInfos(Application.getContext()).size() > 0) {
			mCountryListView.setItemChecked(mCurrentCIndex, true);
		}
	}

	@Override
	protected void onDestroy() {
		if(mArrayAdapter != null){
			// Empties the adapter before the activity is torn down.
			mArrayAdapter.clear();
		}
		super.onDestroy();
	}
}
