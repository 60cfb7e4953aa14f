/*
 * Base activity for the screens: it removes the title bar, builds a reusable header view with
 * left, right and center text views, and offers helpers for toasts, a progress dialog and a
 * one-button alert. The header views are inflated in onCreate, so every header setter must run
 * after super.onCreate; the header is handed out by getHeadView but is not placed in a layout
 * here. The progress dialog goes through the managed-dialog calls: showDialog makes onCreateDialog
 * fill progressDialog before its message is set.
 */
package com.zendania.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendania.linkcall.R;
import com.zendania.util.LinxunUtil;

import roboguice.activity.RoboActivity;

public class LxBaseActivity extends RoboActivity implements View.OnClickListener {

	protected static final int DIALOG_DEFAULT = 1;

	protected String TAG = "LxBaseActivity";

	protected ProgressDialog progressDialog;

	private TextView tvLeftFunctionView;
	private TextView tvRightFunctionView;
	private TextView tvCenterTextView;

	protected boolean mBackgroundCreated = false;

	private View headView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView; subclasses call super.onCreate first and set their
		// layout afterwards, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Gives each subclass its own log tag, e.g. "LoginQuestionActivity".
		TAG = this.getClass().getSimpleName();

		// Inflated with no parent, so it has no layout params until a subclass adds it to its own
		// layout.
		headView = getLayoutInflater().inflate(R.layout.common_head_view, null);
		tvLeftFunctionView = (TextView) headView.findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) headView.findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView) headView.findViewById(R.id.tv_head_textView);

	}

	public View getHeadView() {
		return headView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Reset on each stop; nothing in this class sets it to true.
		mBackgroundCreated = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden button frees its space in the header.
	 */
	void setHeadFuctionVisible(boolean lFuctionVisible, boolean rFuctionVisible) {
		if (lFuctionVisible) {
			tvLeftFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvLeftFunctionView.setVisibility(View.GONE);
		}
		if (rFuctionVisible) {
			tvRightFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvRightFunctionView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null title leaves the current text as it is.
	 */
	protected void setHeadTitle(String title) {
		if (title != null)
			tvCenterTextView.setText(title);
	}

	/**
	 * The background is always replaced; a null listener keeps whatever listener was set before,
	 * which holds for every setter below too.
	 */
	protected void setLeftFuctionForBg(int resId, View.OnClickListener listener) {
		tvLeftFunctionView.setBackgroundResource(resId);

		if (listener != null)
			tvLeftFunctionView.setOnClickListener(listener);
	}

	/**
	 * Unlike the resource-id form, a null drawable leaves the background unchanged.
	 */
	protected void setLeftFuctionForBg(Drawable drawable, View.OnClickListener listener) {
		if (drawable != null)
			tvLeftFunctionView.setBackgroundDrawable(drawable);

		if (listener != null)
			tvLeftFunctionView.setOnClickListener(listener);
	}

	protected void setLeftFuctionForText(String string, View.OnClickListener listener) {
		if (string != null)
			tvLeftFunctionView.setText(string);

		if (listener != null)
			tvLeftFunctionView.setOnClickListener(listener);
	}

	protected void setRightFuctionForBg(int resId, View.OnClickListener listener) {
		tvRightFunctionView.setBackgroundResource(resId);

		if (listener != null)
			tvRightFunctionView.setOnClickListener(listener);
	}

	protected void setRightFuctionForText(String string, View.OnClickListener listener) {
		if (string != null)
			tvRightFunctionView.setText(string);

		if (listener != null)
			tvRightFunctionView.setOnClickListener(listener);
	}

	protected void setRightFuctionForBg(Drawable drawable, View.OnClickListener listener) {
		if (drawable != null)
			tvRightFunctionView.setBackgroundDrawable(drawable);

		if (listener != null)
			tvRightFunctionView.setOnClickListener(listener);
	}

	/**
	 * Both branches hand LinxunUtil this activity; below Ice Cream Sandwich it is passed through
	 * the explicit outer-class reference.
	 */
	protected void toast(int resId) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			LinxunUtil.toastShow(LxBaseActivity.this, resId);
		else
			LinxunUtil.toastShow(this, resId);
	}

	/**
	 * Below Ice Cream Sandwich the string goes to the overload that takes no context.
	 */
	public void toast(String info) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			LinxunUtil.toastShow(info);
		else
			LinxunUtil.toastShow(this, info);
	}

	/**
	 * Android keeps managed dialogs per id, so this normally runs on the first
	 * showDialog(DIALOG_DEFAULT) and progressDialog keeps that instance afterwards; any other id
	 * yields no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DEFAULT:
			progressDialog = new ProgressDialog(LxBaseActivity.this);
			return progressDialog;
		default:
			return null;
		}
	}

	protected void showDefaultDialog(int res) {
		// Any exception from showing the dialog or from setMessage is swallowed, so callers get no
		// sign that the dialog failed to appear.
		try {
			showDialog(DIALOG_DEFAULT);
			progressDialog.setMessage(getString(res));
		} catch (Exception e) {
		}
	}

	protected void dismissDefaultDialog() {
		// dismissDialog throws when the dialog was never shown; the catch lets callers dismiss
		// without tracking whether a show happened.
		try {
			dismissDialog(DIALOG_DEFAULT);
		} catch (Exception ex) {

		}
	}

	public void alertOk(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The empty listener is enough, since the positive button closes the dialog on its own.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public boolean isConnected() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty default so the base class can serve as a View.OnClickListener; subclasses register
	 * this and override it, as LoginQuestionActivity does.
	 */
	@Override
	public void onClick(View v) {

	}

}
