/*
 * Redeems an exchange code in three steps inside one container: a wait page, a content page
 * showing what the code grants, and a success page. Tapping the confirm button stores the typed
 * code, shows the wait page and sends a queryCard request; the reply fills and shows the content
 * page. The exchange button on that page sends useCard for the stored code, and success fills and
 * shows the success page with the new grade and expiry date. Editing the input removes the wait
 * and content pages, and viewList fixes the index each page has when SlidePagesUtil switches
 * pages.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.ExchangeQueryResultVo;
import com.zendania.dataprovider.ExchangeResultVo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.SlidePagesUtil;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class rechargeExchangeCodeFragment extends Fragment {

	/**
	 * Set only while the fragment is attached; the interface declares no methods.
	 */
	private Callbacks mCallbacks;

	protected View view;
	protected ArrayList<View> viewList = new ArrayList<View>();

	// wait sub layout
	protected View waitSubView;
	LinearLayout headInputLayout;
	ImageButton exchangeConfirm;
	EditText exchangeCode;
	LinearLayout controlProgressBar;
	LinearLayout exchangeLayout;

	// content sub layout
	protected View contentSubView;
	LinearLayout productInfo;
	TextView productType;
	TextView productFunction;
	TextView availablePeriod;
	TextView usageDeadline;
	TextView inform;
	LinearLayout note;
	Button exchangeButton;
	
	// success sub layout
	protected View successSubView;
	LinearLayout successResult;
	TextView resultViewStr;
	TextView userStatus;
	TextView validDate;
	FrameLayout containerLayout;
	String rechargeCode;
	String EncStatus;

	public interface Callbacks {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callbacks, or this cast throws ClassCastException
		// during attach.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation. The grade note on the content page compares against this value,
		// not against a grade gained by redeeming in this same fragment.
		EncStatus = UserInfoUtil.getEncStatus(Application.getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recharge_exchange_code, container,
				false);
		containerLayout = (FrameLayout) view.findViewById(R.id.container_layout);

		// Must run before the lookups below, which search inside the three sub-page views it
		// inflates.
		onCreateSubLayout(inflater, containerLayout);

		headInputLayout = (LinearLayout) view
				.findViewById(R.id.exchange_header_input);
		exchangeConfirm = (ImageButton) view
				.findViewById(R.id.exchange_confirm);
		exchangeCode = (EditText) view.findViewById(R.id.exchange_code);
		// The watcher clears stale pages on every edit of the code.
		exchangeCode.addTextChangedListener(textWatcher);
		exchangeLayout = (LinearLayout) view.findViewById(R.id.exchange_layout);

		// wait sub layout init
		controlProgressBar = (LinearLayout) waitSubView
				.findViewById(R.id.control_progress_bar);

		// content sub layout init
		productInfo = (LinearLayout) contentSubView
				.findViewById(R.id.product_info);
		productType = (TextView) contentSubView
				.findViewById(R.id.product_type);
		productFunction = (TextView) contentSubView
				.findViewById(R.id.product_function);
		availablePeriod = (TextView) contentSubView
				.findViewById(R.id.available_period);
		usageDeadline = (TextView) contentSubView
				.findViewById(R.id.usage_deadline);
		inform = (TextView) contentSubView.findViewById(R.id.inform);
		note = (LinearLayout) contentSubView.findViewById(R.id.note);
		exchangeButton = (Button) contentSubView
				.findViewById(R.id.exchange_button);
		
		//success sub layout init
		successResult = (LinearLayout) successSubView.findViewById(R.id.success_result);
		resultViewStr = (TextView) successSubView.findViewById(R.id.result);
		userStatus = (TextView) successSubView.findViewById(R.id.user_status);
		validDate = (TextView) successSubView.findViewById(R.id.valid_date);
		
		exchangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Redeems the code that was queried and shown, which the success message quotes,
				// not the input, which may have been edited since.
				onExchangeConfirm(rechargeCode);
			}
		});
		
		exchangeConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Captured at query time. The success message and the exchange button both use
				// this value.
				rechargeCode = exchangeCode.getText().toString();
				// The wait page shows while the query is in flight; both reply paths remove it
				// again.
				setActiveSubView(waitSubView);
				 onExchangedCodeConfirm(exchangeCode.getText().toString());
			}
		});
		
		
		return view;
	}
	
	public void onCreateSubLayout(LayoutInflater inflater, ViewGroup container){
		waitSubView = inflater.inflate(
				R.layout.recharge_exchange_code_wait, container, false);
		waitSubView.getHeight();
		
		contentSubView = inflater.inflate(
				R.layout.recharge_exchange_code_content, container, false);
		
		successSubView = inflater.inflate(
				R.layout.recharge_exchange_code_success, container, false);
		
		// Insertion order sets the page indices that setActiveSubView passes: 0 for wait, 1 for
		// content, 2 for success.
		viewList.add(waitSubView);
		viewList.add(contentSubView);
		viewList.add(successSubView);
		
	}
	
	public void setActiveSubView(View view){
		// Views are matched against the three stored pages. A view that is none of them changes
		// nothing.
		if(view.equals(waitSubView)){
			SlidePagesUtil.setPageShow(containerLayout, viewList, 0);
			
		}else if(view.equals(contentSubView)){
			SlidePagesUtil.setPageShow(containerLayout, viewList, 1);
			
		}else if(view.equals(successSubView)){
			SlidePagesUtil.setPageShow(containerLayout, viewList, 2);
		}
	}
	
	public void removeSubView(View view){
		containerLayout.removeView(view);
			
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	public void onExchangeConfirm(String code) {
		RequestParams params = new RequestParams(getActivity());
		// The code travels in the cardpwd parameter, as in the query request.
		params.put("cardpwd", code);
		
		Locale locale0 = getResources().getConfiguration().locale;

		WhisperDataPrivoder.executeNetworkApiForTest(
				"https://pay-api.example/scallwebpay/api/", "useCard", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						Log.d("qlf", "received recharge response！ ");
						// Success needs both status 2000 and an ExchangeResultVo reply; anything
						// else shows the code-not-exist toast.
						if (result.status == 2000
								&& result instanceof ExchangeResultVo) {
							try {
								// Hides the input header once a code is redeemed.
								headInputLayout.setVisibility(View.GONE);
								Log.d("qlf",
										"result is :" + result.toString());
								ExchangeResultVo resultInfo = (ExchangeResultVo) result;

								Toast.makeText(
										Application.getContext(),
										R.string.coupon_code_use_successfully,
										Toast.LENGTH_SHORT).show();
								
								//premium status
								MOTTManager.getInstance().getEncVIPstatus();
								
								//result
								String resultStr = getString(R.string.coupon_code) + " " + rechargeCode + " " + getString(R.string.coupon_code_use_success);
								resultViewStr.setText(resultStr);
								
								// Grades other than silver2 and gold2 leave userStatus unchanged.
								if (resultInfo.getData().getNowUserGrade().equals("silver2")) {
									userStatus.setText(R.string.siver_vip);
								}
								else if (resultInfo.getData().getNowUserGrade().equals("gold2")) {
									userStatus.setText(R.string.gold_vip);
								}
								
								// The expiry is read as epoch milliseconds and formatted as
								// yyyy-MM-dd in the device's default time zone. For example, 0
								// gives 1970-01-01 under UTC.
								long mill = resultInfo.getData().getExpirdTime();
								Date date = new Date(mill);
								String strs = ""; 
									try { 
										SimpleDateFormat sdf;
										sdf = new SimpleDateFormat("yyyy-MM-dd"); 
										strs = sdf.format(date); 
								} catch (Exception e) {
								    e.printStackTrace();
								}
								
								validDate.setText(strs);
								setActiveSubView(successSubView);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Log.d("qlf", "wrong number！ ");
							Log.d("qlf",
									"result is :" + result.toString());
							Toast.makeText(Application.getContext(),
									R.string.coupon_code_not_exist,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						// A failed request gets the same toast as an unknown code.
						LxLog.e("rechargeActivity", detailMessage);
						Toast.makeText(Application.getContext(),
								R.string.coupon_code_not_exist, 1000).show();
						
					}
				});

	}

	public void onExchangedCodeConfirm(String code) {
		RequestParams params = new RequestParams(getActivity());
		params.put("cardpwd", code);
		
		Locale locale0 = getResources().getConfiguration().locale;
		String strLang = locale0.toString();
		// The query also sends the device locale as lang, for example "en_US".
		params.put("lang", strLang);

		// Blocks repeat taps while the query runs; both onResponse and onFailure turn the button
		// back on.
		disableQueryRequest();

		WhisperDataPrivoder.executeNetworkApiForTest(
				"https://pay-api.example/scallwebpay/api/", "queryCard", params,
				new ResponseListener() {
					
					@Override
					public void onResponse(ResponseResult result) {
						Log.d("qlf", "received response！ ");
						
						enableQueryRequest();
						removeSubView(waitSubView);
						
						ExchangeQueryResultVo vo = (ExchangeQueryResultVo) result;
						
						if (result.status == 2000
								&& result instanceof ExchangeQueryResultVo) {
							try {
								
								Log.d("qlf",
										"result is :" + result.toString());
								ExchangeQueryResultVo queryInfo = (ExchangeQueryResultVo) result;

								// product function
								if (queryInfo.data.getUserGrade().equals("silver2")) {
									productFunction
											.setText(R.string.coupon_code_product_function_vip);
									productType
									.setText(R.string.siver_vip);
								}
								else if (queryInfo.data.getUserGrade().equals("gold2")) {
									productFunction
											.setText(R.string.coupon_code_product_function_gold_vip);
									productType
									.setText(R.string.gold_vip);
								}

								// available period
								availablePeriod.setText(queryInfo.data
										.getPeriodNums()
										+ getActivity()
												.getResources()
												.getString(
														R.string.coupon_code_validity_period_month));
								
								// The content page is shown before the note and deadline are
								// filled, so it briefly shows their earlier values.
								setActiveSubView(contentSubView);
								
								// show a note when the coupon's grade differs from the user's current grade
								if(EncStatus.equals("silver2") && queryInfo.data.getUserGrade().equals("gold2")){
									inform.setText(R.string.coupon_code_note_vip);
									note.setVisibility(View.VISIBLE);
								}
								else if(EncStatus.equals("gold2") && queryInfo.data.getUserGrade().equals("silver2")){
									inform.setText(R.string.coupon_code_note_gold_vip);
									note.setVisibility(View.VISIBLE);
								}
					
								// Formatted the same way as the expiry date on the success page.
								long mill = queryInfo.getData().getExpirdTime();
								Date date = new Date(mill);
								String strs = ""; 
									try { 
										SimpleDateFormat sdf;
										sdf = new SimpleDateFormat("yyyy-MM-dd"); 
										strs = sdf.format(date); 
								} catch (Exception e) {
								    e.printStackTrace();
								}
								
								usageDeadline.setText(strs);
								
							 } catch (Exception e) {
								 e.printStackTrace();
							}

						} else {
							Log.d("qlf", "wrong number！ ");
							Log.d("qlf",
									"result is :" + result.toString());
							Toast.makeText(Application.getContext(),
									R.string.coupon_code_not_exist,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						LxLog.e("rechargeActivity", detailMessage);
						
						enableQueryRequest();
						removeSubView(waitSubView);
						
						Toast.makeText(Application.getContext(),
								R.string.coupon_code_not_exist, 1000).show();
						

					}
				});

	}

	// control query button state
	private void disableQueryRequest() {
		// A non-clickable button ignores taps, so only one query can be pending at a time.
		exchangeConfirm.setClickable(false);
	}

	private void enableQueryRequest() {
		exchangeConfirm.setClickable(true);
	}

	/**
	 * Built with the fragment, so it already exists when onCreateView registers it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Any keystroke removes the wait and content pages, so product details never stay on
			// screen for a code that was edited. The success page is left in place.
			removeSubView(waitSubView);
			removeSubView(contentSubView);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

}
