/*
 * Lists the provinces of one country and turns a tap into a "country province" district string.
 * pick either hands that string straight back to the caller or sends it to the server's
 * updateUserInfo call. Only a 2000 status from the server stores the same string locally and
 * closes the screen.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The provinces of the country AreaActivity passes ("country", "countryName"). The pick, as
 * "country province", is returned under "setting_city" in settings mode ("isFromAreaActivity");
 * otherwise it is saved as the user's district on the server and then locally, like AreaActivity.
 */
public class AreaPrivonceActivity extends LxBaseActivity {

	private View mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_privonce_activity);
		final String countryName = getIntent().getStringExtra("countryName");
		// The "country" extra is required: its provinces are iterated below to fill the list.
		CountryLocationInfo.Country country = (CountryLocationInfo.Country) getIntent().getSerializableExtra("country");
		ImageView back = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		back.setImageResource(R.drawable.lx_btn_back_normal);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(countryName);
		mProgressBar = findViewById(R.id.progressBar);

		// The list shows the names in this order, so a tapped position indexes the same province
		// here.
		final List<String> names = new ArrayList<String>();
		for (CountryLocationInfo.Province p : country.getProvinces()) {
			names.add(p.getProvincename());
		}
		ListView list = (ListView) findViewById(R.id.area_privonce_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, countryName "France" and a tapped "Bretagne" give the district
				// "France Bretagne".
				pick(countryName + " " + names.get(position));
			}
		});
	}

	private void pick(final String district) {
		// Settings mode touches neither the network nor local storage; the caller decides what to
		// do with the value.
		if (getIntent().getBooleanExtra("isFromAreaActivity", false)) {
			setResult(RESULT_OK, new Intent().putExtra("setting_city", district));
			finish();
			return;
		}
		// Without a connection nothing is sent and the progress bar never appears, so no callback
		// is needed to hide it.
		if (!AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
			toast(R.string.msg_network_err);
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(getBaseContext());
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("district", district);
		WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				mProgressBar.setVisibility(View.GONE);
				// The local district changes only after the server accepts it, which keeps both in
				// step; any other status leaves the screen open for another pick.
				if (result.status == 2000) {
					UserInfoUtil.setDistrict(getApplicationContext(), district);
					toast(R.string.setting_ok);
					finish();
				} else {
					toast(R.string.setting_faile);
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mProgressBar.setVisibility(View.GONE);
				toast(R.string.setting_faile);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered with this listener.
		if (v.getId() == R.id.whisper_mainactivity_top_left_iv) {
			finish();
		}
	}
}
