/*
 * Lets the user pick a country from a list parsed out of a bundled JSON asset when the screen is
 * created. A country with more than one province opens AreaPrivonceActivity; any other country is
 * chosen directly. What a direct choice does depends on the isFromSettingActivity extra. When it
 * is true, the country name goes back to the caller as setting_city, and results coming back from
 * the province screen are relayed the same way. When it is false, the name is sent to
 * updateUserInfo as district and saved locally on success.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;
	@InjectView(R.id.area_listView)
	private ListView areaListView;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;

	private CountryLocationInfo countryLocationInfo;// 全球城市对象
	private List<CountryLocationInfo.Country> list;// 国家对象集合
	private CountryLocationInfo.Country country;// 国家对象
	private MyAdapter adapter;// adapter
	/**
	 * Request code for the province screen, matched in onActivityResult.
	 */
	private int REQUEST_CODE_COUNTRY = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_layout);
		initData();
		addListener();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.area));
		rightTV.setBackgroundResource(R.drawable.tringt__arrow);
		rightTV.setVisibility(View.GONE);
		// Same id as rightTV, so this is the view hidden just above. It is shown again as a "next"
		// label with no background, because the last call wins.
		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setBackgroundResource(0);
		mRightTv.setText(getString(R.string.label_next));
		countryLocationInfo = getCountryLocationInfo();
		list = countryLocationInfo.getCountries();
		adapter = new MyAdapter();
		adapter.setList(list);
		areaListView.setAdapter(adapter);
	}

	private void addListener() {
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private LinearLayout network_error_hint_friend_layout;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a province list with two or more entries leads to the province screen. A
				// null list or a single province makes the country itself the chosen district.
				if (list.get(position).getProvinces() != null && list.get(position).getProvinces().size() > 1) {
					Intent intent = new Intent(AreaActivity.this, AreaPrivonceActivity.class);
					intent.putExtra("country", (Serializable) list.get(position));
					intent.putExtra("countryName", list.get(position).getCountryname());

					// From settings, the province screen is awaited for a result. Otherwise this
					// screen finishes at once and leaves the province screen to complete the
					// choice.
					if (getIntent().getBooleanExtra("isFromSettingActivity", false)) {
						intent.putExtra("isFromAreaActivity", getIntent().getBooleanExtra("isFromSettingActivity", false));
						startActivityForResult(intent, REQUEST_CODE_COUNTRY);
					} else {
						startActivity(intent);
						finish();
					}

				} else {
					network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
					// The network check runs before both leaf paths, so even returning a name to
					// settings is blocked while offline.
					if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
						network_error_hint_friend_layout.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					} else {
						network_error_hint_friend_layout.setVisibility(View.VISIBLE);
						LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
						return;
					}
					final String district = list.get(position).getCountryname();
					// Returns the country name as setting_city without sending any request.
					if (getIntent().getBooleanExtra("isFromSettingActivity", false)) {
						Intent mIntent = new Intent();
						mIntent.putExtra("setting_city", district);
						setResult(RESULT_OK, mIntent);
						finish();
					} else {
						RequestParams params = new RequestParams(AreaActivity.this.getBaseContext());
						params.put("userid", UserInfoUtil.getUserId(AreaActivity.this.getBaseContext()));
						
						params.put("district", district);
						// On status 2000 the district is saved to UserInfoUtil and the screen
						// closes. Any other status, or a network failure, hides the progress bar
						// and leaves the list open for another try.
						WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {

							@Override
							public void onResponse(ResponseResult result) {
								if (result.status == 2000) {
									UserInfoUtil.setDistrict(getApplicationContext(), district);
									toast(getString(R.string.setting_ok));
									progressBar.setVisibility(View.GONE);
									finish();
								} else {
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, String detailMessage) {
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}
						});
					}

				}
			}
		});
	}

	/**
	 * Only a RESULT_OK reply to the province request is handled. The province screen's own data
	 * intent is passed back unchanged, so its setting_city extra reaches this screen's caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_COUNTRY) {
				final String area = data.getStringExtra("setting_city");
				Intent mIntent = new Intent();
				mIntent.putExtra("setting_city", area);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts empty and is replaced, not copied, by setList.
		 */
		List<CountryLocationInfo.Country> list = new ArrayList<CountryLocationInfo.Country>();

		public void setList(List<CountryLocationInfo.Country> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.area_item_layout, null);
				viewHolder.areaTv = (TextView) converView.findViewById(R.id.area_tv);
				viewHolder.imageView = (ImageView) converView.findViewById(R.id.open);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			if (list.get(position).getProvinces() != null && list.get(position).getProvinces().size() > 1) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.areaTv.setText(list.get(position).getCountryname());
			return converView;
		}

		class ViewHolder {
			TextView areaTv;
			ImageView imageView;
		}
	}

	/**
	 * 解析json文件信息
	 */
	private CountryLocationInfo getCountryLocationInfo() {
		// Stays null if opening or reading the asset throws an IOException, and that null is what
		// the method returns.
		CountryLocationInfo countryInfor = null;
		InputStream in;
		try {
			// AppInfoUtil.isComplexOrSimply() picks countryInfor.json when true and
			// englishcountry.json otherwise. Either file is read as UTF-8 and parsed by Gson into
			// CountryLocationInfo.
			if(AppInfoUtil.isComplexOrSimply()){
				in = getAssets().open("countryInfor.json");
			}else{
				in = getAssets().open("englishcountry.json");
			}
			Gson gson = new Gson();
			countryInfor = gson.fromJson(new InputStreamReader(in, "UTF-8"), CountryLocationInfo.class);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return countryInfor;
	}
}
