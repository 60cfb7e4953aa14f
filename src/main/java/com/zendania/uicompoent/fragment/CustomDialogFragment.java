/*
 * Builds an AlertDialog in one of two forms, chosen by the DialogType stored in the arguments. One
 * form is a confirm/cancel dialog whose title, message and button listeners come from setters. The
 * other is a single-choice list whose labels come from the arguments and whose first three
 * positions call a DialogChoiceListener. getInstance must be used so onCreateDialog finds the
 * type. The setters must run before the dialog is created, since the builder reads those fields
 * then.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.zendania.linkcall.R;

import java.io.Serializable;

import roboguice.fragment.RoboDialogFragment;

/**
 * 自定义对话基类
 */
public class CustomDialogFragment extends RoboDialogFragment {

	/**
	 * Methods map to list positions 0, 1 and 2 of the multi-choice dialog.
	 */
	public interface DialogChoiceListener {
		public void onFirstChose();

		public void onSecondChose();

		public void onThridChose();
	}

	public static final String BTN_NAMES_ARRAY = "btnNamesArray";
	private static final String DIALOG_TYPE = "dlg_type";
	private String dlgTitle = "";
	private String message;
	private DialogChoiceListener mChoiceListener;
	/**
	 * Positions in the choice list, matched against which in the item click handler.
	 */
	private static final int DLG_FIRST_FUNCTION_BTN = 0;
	private static final int DLG_SECOND_FUNCTION_BTN = 1;
	private static final int DLG_THRID_FUNCTION_BTN = 2;
	/**
	 * Title, message and listeners are held only in fields, not arguments. A dialog recreated by
	 * the system comes back without them; the choice listener is then the host activity when it
	 * implements DialogChoiceListener.
	 */
	private DialogInterface.OnClickListener mConfirmListener;
	private DialogInterface.OnClickListener mCancelListener;

	public enum DialogType implements Serializable {
		TYPE_CONFIRM_OR_CANCEL, TYPE_MUTI_CHOICE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills the gap left by setmChoiceListener, so a listener set explicitly wins over
		// the activity.
		if (mChoiceListener == null && activity instanceof DialogChoiceListener) {
			mChoiceListener = (DialogChoiceListener) activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs the arguments from getInstance; createDialogBuilder switches on this type, so it
		// must not be null.
		DialogType dlgType = (DialogType) getArguments().getSerializable(
				DIALOG_TYPE);
		AlertDialog dialog = createDialogBuilder(dlgType).create();
		configDialog(dialog);
		return dialog;
	}

	/**
	 * A transparent window background lets the dialog's own layout show without the default frame.
	 */
	private void configDialog(AlertDialog dialog) {
		// 处理对话背景
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.color_transparent);
	}

	private AlertDialog.Builder createDialogBuilder(DialogType dlgType) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		switch (dlgType) {
		case TYPE_CONFIRM_OR_CANCEL:
			// The choice labels are ignored here, and either button still dismisses the dialog
			// when its listener is null.
			mBuilder.setTitle(dlgTitle).setMessage(message)
					.setNegativeButton(getString(R.string.cancel), mCancelListener)
					.setPositiveButton(getString(R.string.ok), mConfirmListener);
			break;
		case TYPE_MUTI_CHOICE:
			ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.edit_pic_item, buildChoiceItems());
			// Passing -1 means no item starts out checked.
			mBuilder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes before the callback runs. Positions above 2 only
							// close it, and so does any choice when there is no listener.
							dialog.dismiss();
							if (mChoiceListener == null) {
								return;
							}
							switch (which) {
							case DLG_FIRST_FUNCTION_BTN:
								mChoiceListener.onFirstChose();
								break;
							case DLG_SECOND_FUNCTION_BTN:
								mChoiceListener.onSecondChose();
								break;
							case DLG_THRID_FUNCTION_BTN:
								mChoiceListener.onThridChose();
								break;
							}
						}
					});
			break;
		}
		return mBuilder;
	}

	/**
	 * For a confirm dialog this can be null, since only the choice form reads it.
	 */
	private String[] buildChoiceItems() {
		return getArguments().getStringArray(BTN_NAMES_ARRAY);
	}

	public static CustomDialogFragment getInstance(String[] choiceItems,
			DialogType dlgType) {
		CustomDialogFragment mFragment = new CustomDialogFragment();
		Bundle mBundle = new Bundle();
		mBundle.putStringArray(BTN_NAMES_ARRAY, choiceItems);
		mBundle.putSerializable(DIALOG_TYPE, dlgType);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	public void setmChoiceListener(DialogChoiceListener mChoiceListener) {
		this.mChoiceListener = mChoiceListener;
	}

	public void setTitle(String title) {
		dlgTitle = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDlgClickListener(DialogInterface.OnClickListener mConfirmListener,
			DialogInterface.OnClickListener mCancelListener) {
		this.mConfirmListener = mConfirmListener;
		this.mCancelListener = mCancelListener;
	}

	/**
	 * commitAllowingStateLoss lets show run after the host has saved its state without throwing,
	 * but the dialog is then not part of that saved state.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
