/*
 * Builds the app's standard dialogs. The static factories return ready but unshown Dialog objects
 * for the caller to show. showConfirmOrCancelDialog instead launches the CustomizedDialog activity
 * with a DialogInfo that holds title, text, buttons and a request code. Every dialog made with
 * AlertDialog.Builder here is non-cancelable, so it closes only through its buttons.
 */
package com.zendania.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.Html;

import com.zendania.linkcall.R;

import java.io.Serializable;

public class AlertDialogManager {



    /**
     * Serializable so that a whole instance can travel as an Intent extra under DIALOG_INFO.
     */
    public static class DialogInfo implements Serializable{
        private static final long serialVersionUID = 1212L;
        public static final String DIALOG_INFO = "dialog_info";
        public static final String REQUEST_CODE = "requestCode";
        public static final String DLG_TYPE = "dlg_type";
        public static final String OPERATION_ITEM_POSITION = "operate_item_position";
        /**
         * The request code values below are all distinct, so a result handler can tell them apart
         * by value alone.
         */
        public static final int REQUEST_CODE_RETRY_GET_DATA = 2;// 重试获取数据
        public static final int REQUEST_CODE_VIEW_ADDED_FRD = 4;
        public static final int REQUEST_CODE_DELETE = 12;// 删除
        public static final int REQUEST_CODE_INTERPASS = 14;//密码
        public static final int REQUEST_CODE_REGISTER = 13;// 注册
        public static final int REQUEST_CODE_SERVEPROVISION = 15;
        public static final int REQUEST_CODE_ENTERVERIFY = 16;//验证码
        public static final int REQUEST_CODE_LOGINERROE = 18;//登录异常
        public static final int ENTERVERIFY_DIALOG_RETURN = 19;
        public static final int ENTERVERIFY_DIALOG_RENEW = 20;
        public static final int INTPASS_OK = 21;
        public static final int FOUND_GROUP_IS = 22;
        public static final int REQUEST_CODE_NO_BOUND_PHONE = 60;
        public static final int REGISTER_TEL_ERROR = 28;
        public static final int REGISTER_DELETE_MY_HOMEPAGE_POST = 29;
        public static final int REQ_SET_PASS_ERR = 32;
        public static final int SHOPMANAGER_DELETE = 50;
        
        
        public static final int DLG_TYPE_REGISTER_SUCCESS = 1;// 注册成功
        public static final int DLG_TYPE_LONG_TEXT = 2;// 长文本
        public String title;
        public String content;
        public String positiveButton;
        public String negativeButton;
        public int dlgType = -1;// 对话框类别
        public int operateItemPosition = -1;// 当前操作项
        /**
         * Used as the startActivityForResult code in showConfirmOrCancelDialog; the default 0 is a
         * valid code, so it is returned to onActivityResult like any other.
         */
        public int requestCode = 0;// 用来回调通知
        
        public Class<?> callBackclass;
    }

	public static Dialog createLoadingDialog(Context context) {
		Dialog dlg;
		// Keeps ProgressDialog's default cancelable setting, unlike the builders below, and shows
		// a fixed English message rather than a string resource.
		dlg = new ProgressDialog(context);
		((ProgressDialog) dlg).setMessage("Loading...");
		return dlg;
	}

	public static Dialog createOnePointTipsDlg(Activity activity, OnClickListener okListenner){
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Offers a single OK button, and with cancelling turned off, okListenner is the only way
		// the user can leave this dialog.
		builder.setTitle(R.string.label_dlg_title_tip).setMessage(R.string.msg_one_point_tips)
				.setPositiveButton(R.string.label_ok, okListenner);
		builder.setCancelable(false);
		dialog = builder.create();
		return dialog;
	}

	public static Dialog createLogoutDlg(Activity context, OnClickListener okListenner) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_dlg_title_tip).setMessage(R.string.msg_logout)
				.setPositiveButton(R.string.label_ok, okListenner).setNegativeButton(R.string.cancel, null);
		builder.setCancelable(false);
		dialog = builder.create();
		return dialog;
	}
    public static Dialog createConfirmOrCancelDlg(Activity context,
            OnClickListener okListenner,DialogInfo info) {
        Dialog dialog = null;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

        // All text comes from info. A null button text leaves that button out, so a null
        // negativeButton gives a dialog with only the positive button.
        mBuilder.setTitle(info.title).setMessage(info.content)
                .setPositiveButton(info.positiveButton,okListenner)
                .setNegativeButton(info.negativeButton, null);
        mBuilder.setCancelable(false);
        dialog = mBuilder.create();
        return dialog;
    }

    public static Dialog createConfirmUpdateDialog(Activity context, String message,OnClickListener okListener,OnClickListener cancelListener, boolean forceUpdate) {
        Dialog dialog = null;
        String title = context.getString(R.string.label_update_title);
        String updateLabel = context.getString(R.string.label_update);
        String updateLaterLabel = context.getString(R.string.label_update_later);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        // The message is parsed as HTML, so any markup in it is rendered, and a literal < or & has
        // to be escaped.
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(updateLabel, okListener);
        builder.setCancelable(false);
        // With forceUpdate true there is no "later" button, and because the dialog cannot be
        // cancelled, the update button is then the only way out.
        if (!forceUpdate) {
            builder.setNegativeButton(updateLaterLabel,
                    cancelListener);
        }
        dialog = builder.create();
        return dialog;
    }

    public static Dialog createRedownloadMSGDlg(Activity context, OnClickListener okListenner) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.label_dlg_title_tip).setMessage(R.string.label_redownload_tip)
                .setPositiveButton(R.string.label_ok, okListenner).setNegativeButton(R.string.cancel, null);
        builder.setCancelable(false);
        dialog = builder.create();
        return dialog;
    }
    /**
     * mContext must be an Activity because it is cast for startActivityForResult; an application
     * context throws ClassCastException. For example, a requestCode of REQUEST_CODE_DELETE (12)
     * comes back as 12 in the caller's onActivityResult.
     */
    public static void showConfirmOrCancelDialog(
            Context mContext, DialogInfo mInfo) {
        Intent mIntent = new Intent(mContext, CustomizedDialog.class);
        mIntent.putExtra(DialogInfo.DIALOG_INFO, mInfo);
        ((Activity) mContext).startActivityForResult(mIntent, mInfo.requestCode);
    }

}
