/*
 * Changes the account password on the server: the user gives the current password and the new one
 * twice, and the confirm button sends them through the "alterPassword" network call when the two
 * new entries agree. Live icons beside the fields come from two text watchers, one for the new
 * password's length and one for the confirm field's length and match. The result arrives through a
 * ResponseListener, which shows a toast and closes the screen only on success.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class MakeLogPasswordActivity extends LxBaseActivity{
	
	@InjectView(R.id.now_password_edit)
	private EditText nowPasswodr;
	@InjectView(R.id.confirm_password_edit)
	private EditText confirmPassword;
	@InjectView(R.id.new_password_edit)
	private EditText newPassword;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;
	@InjectView(R.id.new_word_correct)//第一次输入正确标示
	private ImageView new_word_correct;
	@InjectView(R.id.confirm_password_correct)//第二次输入确认密码的时候做一下判断
	private ImageView confirm_password_correct;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)//保存
	private TextView mTvRight;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.alarm_linlayout)
	private LinearLayout alarm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData and setListener, since the injected views are
		// bound only once the content view exists.
		setContentView(R.layout.make_log_password_layout);
		initData();
		setListener();
	}
	/**
	 * 初始化头部功能按键和title
	 */
	private void initData(){
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.make_log_password));
		// rightTV and mTvRight are bound to the same view id, so the next call wins and the button
		// stays visible.
		rightTV.setVisibility(View.GONE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(getString(R.string.confirm));
	}
	/**
	 * 触发监听
	 */
	private void setListener(){
		//给密码输入框添加变化监听来自己监听更改logo的显示
		confirmPassword.addTextChangedListener(mAgainInputWatcher);
		// The confirm watcher fires only on edits to the confirm field, so changing the new
		// password afterwards leaves the confirm icon as it was.
		newPassword.addTextChangedListener(mFirstInputWatcher);
		
		//头部左边功能按键触发监听
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//头部右边功能按键触发监听
		mTvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current password is trimmed while the new entries are not, so " old " is
				// sent as "old" but " new1 " goes out with its spaces.
				String oldPassword =nowPasswodr.getText().toString().trim();
				firstInputPwd = newPassword.getText().toString();
				againInputPwd = confirmPassword.getText().toString();
				//判断输入前后密码是否一致
				if (!firstInputPwd.equals(againInputPwd)) {
					toast(getString(R.string.againPassNo));
				}else{
					RequestParams params = new RequestParams(getBaseContext());
					// The user id comes from the locally stored user info, and the request carries
					// both the current and the new password.
					params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
					params.put("oldpassword", oldPassword);
					params.put("newpassword", firstInputPwd);
					// The outcome comes back through one of the two callbacks below, and each of
					// their branches hides the progress bar.
					WhisperDataPrivoder.executeNetworkApi("alterPassword", params, new ResponseListener() {
						@Override
						public void onFailure(int statusCode, String detailMessage) {
							toast(getString(R.string.setting_faile));
							progressBar.setVisibility(View.GONE);
						}
						@Override
						public void onResponse(ResponseResult response) {
							// Only status 2000 finishes the screen; any other status keeps it open
							// with the failure toast, so the user can edit the fields and confirm
							// again.
							if (response.status == 2000) {
								progressBar.setVisibility(View.GONE);
								toast(getString(R.string.setting_ok));
								finish();
							}else{
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
	}	
	/**
	 * Written by the confirm click; the confirm watcher declares its own fields with the same
	 * names, which shadow these inside it.
	 */
	private String firstInputPwd,againInputPwd;
	
	/**
	 * 输入达到6位时显示第一次输入正确标示
	 */
	TextWatcher mFirstInputWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Example: "12345" hides the tick and "123456" shows it; because the icon is GONE
			// while hidden, it takes no space then.
			if(s.length() >= 6)
				new_word_correct.setVisibility(View.VISIBLE);
			else
				new_word_correct.setVisibility(View.GONE);
		}
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * 第二次监听,判断后两次输入密码是否一致
	 */
	TextWatcher mAgainInputWatcher = new TextWatcher() {
		private String firstInputPwd,againInputPwd;
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the confirm field's text, so the length check applies to the second entry; e.g.
			// new "abc123" with confirm "abc12" gives the error icon, and typing the final "3"
			// switches it to the tick.
			firstInputPwd = newPassword.getText().toString();
			againInputPwd = confirmPassword.getText().toString();
			
				if ((s.length() > 5) &&( firstInputPwd.equals(againInputPwd) )) {
					confirm_password_correct.setVisibility(View.VISIBLE);
					if (firstInputPwd.equals(againInputPwd)) {
						confirm_password_correct.setImageResource(R.drawable.lx_icon_correct);
					}else{
						confirm_password_correct.setImageResource(R.drawable.lx_icon_error_setting);
					}
					
				}else {
					// The icon is made visible in both branches, so after the first edit of the
					// confirm field it always shows either the tick or the error mark.
					confirm_password_correct.setVisibility(View.VISIBLE);
					confirm_password_correct.setImageResource(R.drawable.lx_icon_error_setting);
			}
		}
		
		public void afterTextChanged(Editable s) {}
	};

}
