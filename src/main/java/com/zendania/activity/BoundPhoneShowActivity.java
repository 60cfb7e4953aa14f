/*
 * Shows the user's bound phone number and lets them replace it, unbind it, or toggle a
 * call-forwarding switch whose state lives in per-user SharedPreferences. onCreate inflates the
 * layout, then initData fills the views and wires the switch, then setListener wires the buttons;
 * onResume refreshes the airplane-mode row each time the screen comes back. Confirmation dialogs
 * return through onActivityResult: request code 60 runs the unbind network call, and any other
 * confirmed result opens the system airplane-mode settings. The stored number "00000" marks an
 * unbound account, and both the start-up check and a successful unbind send the user to
 * NoBoundPhoneShowActivity.
 */
package com.zendania.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;
import com.test.wison.MySwitch;

import roboguice.inject.InjectView;

public class BoundPhoneShowActivity extends LxBaseActivity {
	
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;
	
	@InjectView(R.id.bind_phone_textview)
	private TextView bindphoneTV;
	
	@InjectView(R.id.replacement_button)
	private LinearLayout replacementbutton;
	
	@InjectView(R.id.unbundling_button)
	private LinearLayout unbundlingbutton;
	
	@InjectView(R.id.call_transfer_switch)
	private MySwitch call_transfer_switch;
	
	@InjectView(R.id.call_transfer_phone_number)
	private LinearLayout call_transfer_phone_number;

	@InjectView(R.id.airplane_mode_status)
	private LinearLayout airplane_mode_status;
	
	@InjectView(R.id.airplane_mode_status_tv)
	private TextView airplane_mode_status_tv;
	
	@InjectView(R.id.airplane_mode_status_more)
	private ImageView airplane_mode_status_more;
	
	@InjectView(R.id.call_forwarding_status)
	private LinearLayout call_forwarding_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData and setListener touch the injected views, so the layout must be set first.
		setContentView(R.layout.bound_phone_show_layout);
		initData();
		setListener();
	}

	private void initData(){
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.bind_tel));
		rightTV.setVisibility(View.GONE);
		// "00000" is the value this screen itself writes after unbinding and treats as no number
		// bound.
		String phonenb = UserInfoUtil.getTelNum(this);
		AppInfoUtil.CountryInfo country = AppInfoUtil.getCurrCountry(this);
		// The three forwarding rows are shown only while the stored switch is on.
		boolean isSwitchOn = getHiddenSettingSwitch();
		if(!isSwitchOn){
			call_transfer_phone_number.setVisibility(View.GONE);
			airplane_mode_status.setVisibility(View.GONE);
			call_forwarding_status.setVisibility(View.GONE);
		}
		// The state is restored before the listener is attached, so restoring it does not dial a
		// forwarding code.
		call_transfer_switch.setChecked(isSwitchOn);
		call_transfer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Dials the forwarding code, shows the rows and persists the new state; the off
				// branch reverses each step.
				if(isChecked){
					setCallForwarding();
					call_transfer_phone_number.setVisibility(View.VISIBLE);
					airplane_mode_status.setVisibility(View.VISIBLE);
					call_forwarding_status.setVisibility(View.VISIBLE);
					setHiddenSettingSwitch(true);
				}else{
					cleanCallForwarding();
					call_transfer_phone_number.setVisibility(View.GONE);
					airplane_mode_status.setVisibility(View.GONE);
					call_forwarding_status.setVisibility(View.GONE);
					setHiddenSettingSwitch(false);
					// When forwarding is turned off while airplane mode is on, a dialog guides the
					// user to turn airplane mode off; unlike the unbind dialog it sets no
					// requestCode.
					if(getAirplaneMode(getBaseContext())){
						AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
						mInfo.title = "";
						mInfo.content = getResources().getString(R.string.set_airplane_mode_guidance_to_close);
						mInfo.positiveButton = getString(R.string.confirm);
						mInfo.negativeButton = getString(R.string.cancel);
						mInfo.callBackclass = getClass();
						AlertDialogManager.showConfirmOrCancelDialog(BoundPhoneShowActivity.this, mInfo);
					}	
				}
			}
		});
		// The label is the bound-number text, then the current country's display code, then the
		// stored number; the sentinel instead closes this screen and opens the unbound one.
		if(!phonenb.equals("00000")){
			bindphoneTV.setText(getString(R.string.bound_phone_number)+country.getDisplayCountryCode()+phonenb);
		}else{
			// finish() only schedules closing, so onCreate still goes on to setListener
			// afterwards.
			finish();
			Intent intent = new Intent(this,NoBoundPhoneShowActivity.class);
			startActivity(intent);
		}
	}

	private void setListener(){
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Replacing goes straight to the bind flow without unbinding first.
		replacementbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoundPhoneShowActivity.this,BindPhoneActivity.class);
				startActivity(intent);
			}
		});
		
		unbundlingbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
				mInfo.title = "";
				mInfo.content = getResources().getString(R.string.unbind_phone_number_point);
				mInfo.positiveButton = getString(R.string.confirm);
				mInfo.negativeButton = getString(R.string.cancel);
				mInfo.callBackclass = getClass();
				// Request code 60 is how onActivityResult tells this confirmation apart from the
				// airplane-mode dialogs.
				mInfo.requestCode = UNBIND_REQUEST_CODE;
				AlertDialogManager.showConfirmOrCancelDialog(BoundPhoneShowActivity.this, mInfo);
			}
		});
		// The airplane row gets a click handler only if airplane mode is off when the screen is
		// created; onResume updates its text but never adds or removes this handler.
		boolean isAirplaneON = getAirplaneMode(getBaseContext());
		if(!isAirplaneON){
			airplane_mode_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
					mInfo.title = "";
					mInfo.content = getResources().getString(R.string.set_airplane_mode_guidance_to_open);
					mInfo.positiveButton = getString(R.string.confirm);
					mInfo.negativeButton = getString(R.string.cancel);
					mInfo.callBackclass = getClass();
					AlertDialogManager.showConfirmOrCancelDialog(BoundPhoneShowActivity.this, mInfo);
				}
			});
		}
	}
	
	/**
	 * Shared by the unbind dialog and onActivityResult; every other request code is handled as an
	 * airplane-mode prompt.
	 */
	private final static int UNBIND_REQUEST_CODE = 60;
	/**
	 * @discription BoundPhoneShowActivity用于取消绑定以及飞行模式提示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(UNBIND_REQUEST_CODE == requestCode){
		    if (resultCode == RESULT_OK) {
		    	// The unbind reuses the bind API with an empty country code, number and
		    	// verification code, keyed only by the user id.
		    	RequestParams params = new RequestParams(this.getBaseContext());
				params.put("countrycode", "");
				params.put("tel", "");
				params.put("verificode", "");
				params.put("userid", UserInfoUtil.getUserId(this.getBaseContext()));
				WhisperDataPrivoder.executeNetworkApi("bindMobilephoneForUser", params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Only status 2000 continues; other statuses show the failure.
						if(result.status == 2000){
							// Forwarding set up by this screen is cancelled before the account
							// loses its number, and the stored switch is reset so a later binding
							// starts with it off.
							if(getHiddenSettingSwitch()){
								cleanCallForwarding();
								if(getAirplaneMode(getBaseContext())){
									AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
									mInfo.title = "";
									mInfo.content = getResources().getString(R.string.set_airplane_mode_guidance_to_close);
									mInfo.positiveButton = getString(R.string.confirm);
									mInfo.negativeButton = getString(R.string.cancel);
									mInfo.callBackclass = getClass();
									AlertDialogManager.showConfirmOrCancelDialog(BoundPhoneShowActivity.this, mInfo);
								}	
								setHiddenSettingSwitch(false);
							}
							// Writing the sentinel makes initData redirect to the unbound screen
							// on any later visit; it is stored before the new screen starts.
							UserInfoUtil.setTelNum(Application.getContext(), "00000");
							Intent intent = new Intent(BoundPhoneShowActivity.this,NoBoundPhoneShowActivity.class);
							startActivity(intent);
							finish();
						}else{
							toast(R.string.unbind_failed);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						 toast(R.string.unbind_failed);
					}
				});
		    }
		}else{
			// Confirming an airplane-mode prompt opens the system settings page; onResume then
			// shows the new state when the user comes back.
			if(resultCode == RESULT_OK){
				Intent airplaneModeIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivity(airplaneModeIntent);
			}
		}
	}
	/**
	 * @discription  切换飞行模式
	 */
	private static void setAirplaneModeOn(Context context, boolean enabling) {
	    Settings.System.putInt(context.getContentResolver(),
	            Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);
	 
	    // Post an intent to reload
	    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	    intent.putExtra("state", enabling);
	    context.sendBroadcast(intent);
	}
	/**
	 * @return boolean
	 * @discription  获取是否为飞行模式状态
	 */
	private static boolean getAirplaneMode(Context context){
	    // Reads the global setting with a default of 0, so a missing value counts as off; only 1
	    // counts as on.
	    int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), 
	            Settings.System.AIRPLANE_MODE_ON, 0);
	     return (isAirplaneMode == 1); 
	}
	
	private boolean getHiddenSettingSwitch(){
		// The file name includes the user id, so each account keeps its own switch state.
		SharedPreferences setting = Application.getContext().getSharedPreferences("hiddenSettingSwitch_"+UserInfoUtil.getUserId(Application.getContext()), Context.MODE_PRIVATE);
		// Defaults to false, so a user who never touched the switch sees forwarding off.
		return setting.getBoolean("hiddenSettingSwitch", false);
	}
	
	private void setHiddenSettingSwitch(boolean isSwitchOn){
		// Must use the same file name and key as getHiddenSettingSwitch; commit() writes
		// synchronously, so a read right after sees the new value.
		SharedPreferences setting = Application.getContext().getSharedPreferences("hiddenSettingSwitch_"+UserInfoUtil.getUserId(Application.getContext()), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = setting.edit();
	    editor.putBoolean("hiddenSettingSwitch", isSwitchOn);
	    editor.commit();
	}
	
	private void setAirpanneModeLayout(){
		boolean isAirplaneON = getAirplaneMode(getBaseContext());
		// For example, with airplane mode on the arrow hides and the row shows private_space_open;
		// with it off the arrow shows and the row reads private_space_not_open.
		if(isAirplaneON){
			airplane_mode_status_more.setVisibility(View.GONE);
			airplane_mode_status_tv.setText(getResources().getString(R.string.private_space_open));
		}else{
			airplane_mode_status_more.setVisibility(View.VISIBLE);
			airplane_mode_status_tv.setText(getResources().getString(R.string.private_space_not_open));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a change made in the system settings shows
		// without recreating the activity.
		setAirpanneModeLayout();
	}

	private void cleanCallForwarding(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		// Dials the GSM code that erases unconditional call forwarding (service 21); each %23 is
		// the URL-encoded '#', which written raw would start a URI fragment and be dropped.
		Uri data = Uri.parse("tel:%23%2321" + "%23");
		intent.setData(data);
		startActivity(intent);
	}
	
	private void setCallForwarding(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		// Dials the GSM code that registers unconditional call forwarding (service 21) to the
		// fixed number in the string, ended by an encoded '#'.
		Uri data = Uri.parse("tel:" + "**21*10000000000" + "%23");
		intent.setData(data);
		startActivity(intent);
	}
}
