/*
 * Shows the sticker shop as a web page inside a WebView and keeps the page in step through
 * JavaScript calls. onCreate builds the shop address from the user id, the session key and the ids
 * of stored expression bars, then opens it. Links stay in the same view and switch the title
 * between shop and detail. Downloads go through WebViewDownLoadListener, which reports progress to
 * the page, unzips the package into the sticker directory and records the sticker id so
 * processBack can pass it to the page. Ids deleted in ShopManagerActivity come back through
 * onActivityResult and are handed to the page.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.util.IOUtils;
import com.zendania.util.StickerUtil;
import com.zendania.util.UserInfoUtil;

import java.io.File;

import roboguice.inject.InjectView;

public class ShopActivity extends LxBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Extra key under which ShopManagerActivity returns the comma-joined ids it deleted;
	 * onActivityResult reads the same key.
	 */
	public static final String REMOVE_IDS = "removeIds";

	/**
	 * Ids of stored expression bars, appended as the value of the last query parameter so the page
	 * knows what is already downloaded.
	 */
	private String downlist = "";
	/**
	 * Set together with isDownloadSucessed by the unzip completion callback; processBack reads
	 * both to tell the page which sticker finished.
	 */
	private String downloadId = "";
	private boolean isDownloadSucessed = false;
	/**
	 * Request code for opening ShopManagerActivity, matched again in onActivityResult.
	 */
	public static final int SHOP_MANAGER_CODE = 1;
	private String url = "";
	private WebView webView;
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView mTvRight;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		downlist = DaoFactory.getExpressionBarDao().getExpressionBarIds();
		webView = (WebView) findViewById(R.id.shop_Web);

		// The query ends with "downlist=" so that appending downlist in loadUrl fills that
		// parameter; for example, ids "a,b" give "...&downlist=a,b".
		url = ServerAddressManager.getStickerShopUrl() + "?" + "v" + "=" + "3.3"
				+ "&" + "userid" + "=" + UserInfoUtil.getUserId(Application.getContext())
				+ "&" + "sessionkey" + "=" + GlobalVar.getSessionKey(Application.getContext()) + "&"
				+ "uid" + "=" + UserInfoUtil.getUserId(Application.getContext()) + "&" + "phonetype" + "=" + "1" + "&" + "downlist" + "="
				+ "";

		webView.loadUrl(url + downlist);
		webView.setDownloadListener(new WebViewDownLoadListener());
		webView.getSettings().setBlockNetworkImage(false);
		// The client keeps followed links inside this WebView and changes the header for detail
		// pages.
		webView.setWebViewClient(new HelloWebViewClient());
		// Scripts must run because the activity calls page functions clickdown, reloads and
		// deload.
		webView.getSettings().setJavaScriptEnabled(true);

		centerTitleTv.setText(R.string.paster_store);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		mTvRight.setVisibility(View.GONE);
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setImageResource(R.drawable.lx_icon_vic_top_left_bg);

		rightFunctionView.setOnClickListener(this);
		leftFunctionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			// The left header button first steps back through web history and closes the activity
			// only from the first page.
			if (webView.canGoBack()) {
				processBack();
			} else {
				this.finish();
			}
			break;

		case R.id.top_layout_right_view:
			Intent intent = new Intent(ShopActivity.this,
					ShopManagerActivity.class);
			startActivityForResult(intent, SHOP_MANAGER_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * The back key is taken only while the WebView has history; otherwise the default handling
	 * applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			processBack();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ShopManagerActivity sets RESULT_OK with data only after at least one successful delete,
		// so leaving it unchanged calls nothing on the page.
		if (Activity.RESULT_OK == resultCode) {
			if (SHOP_MANAGER_CODE == requestCode && data != null) {
				String removeIds = data.getStringExtra(REMOVE_IDS);
				if (!TextUtils.isEmpty(removeIds)) {
					// The page's deload receives the id list in single quotes, for example
					// "javascript:deload('12,15')".
					webView.loadUrl("javascript:deload('" + removeIds + "')");
				}
			}
		}
	}

	/**
	 * 处理返回事件。
	 */
	private void processBack() {
		// After a finished download the page gets the sticker id through reloads before going
		// back. The manager button and shop title are restored because shouldOverrideUrlLoading
		// changed them on entering a detail page.
		if (webView.canGoBack()) {
			if (isDownloadSucessed) {
				webView.loadUrl("javascript:reloads('" + downloadId + "')");
			}
			webView.goBack();
			rightFunctionView.setVisibility(View.VISIBLE);
			centerTitleTv.setText(R.string.paster_store);
		} else {
			finish();
		}
	}

	// 在webview中打开新的连接，均在当前者webview中打开
	class HelloWebViewClient extends WebViewClient {
		/**
		 * Loads every link in this WebView and returns true so no other app opens it. Zip links
		 * are downloads, so they keep the shop header; other links hide the manager button and
		 * show the detail title.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			if (!url.contains(".zip")) {
				rightFunctionView.setVisibility(View.GONE);
				centerTitleTv.setText(R.string.stickerDetail);
			}
			return true;
		}
	}

	/**
	 * Receives downloads started by the shop page and stores and unpacks them locally.
	 */
	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// An empty url starts no download.
			if (TextUtils.isEmpty(url)) {
				return;
			}else{
				final String localFolderUrl = IOUtils.getStickerDir() + File.separator;
				// The file name is the last path segment. For example, ".../pack1.zip" is saved as
				// pack1.zip and unpacked into pack1, and ".../pack1" is saved as pack1.zip and
				// unpacked into the same pack1 folder.
				final String fileName = url.substring(
						url.lastIndexOf("/") + 1, url.length());
				// A name without an extension is kept whole as the sticker's folder, so its
				// download gets ".zip" to keep the two apart.
				final String localFilePath = localFolderUrl + fileName + (fileName.contains(".") ? "" : ".zip");
				final String folderName = fileName.contains(".") ? fileName.substring(0,
						fileName.lastIndexOf(".")) : fileName;

				VICFileStorage.downloadWithProcess(url, localFilePath,
						new ProgressCallback() {

							@Override
							public void onProgress(long downloaded, long total) {
								// The fraction is turned into a whole percent for the page; 512 of
								// 1024 bytes gives 0.5 and then 50.
								float point = (float) downloaded / total;
								int realProgress = (int) (point * 100);
								webView.loadUrl("javascript:clickdown('"
										+ realProgress + "')");
							}

						}, new FutureCallback<File>() {

							@Override
							public void onCompleted(Exception e, File file) {
								// Only a non-empty file counts as downloaded; otherwise clickdown
								// gets -1 and a failure toast is shown.
								if (e == null && file != null
										&& file.length() > 0) {

									// Unpacks into the sticker folder; success sets the fields
									// that processBack later reports to the page.
									StickerUtil
											.getProcessStickerZipUtil()
											.unZip(localFilePath,
													localFolderUrl + folderName,
													new StickerUtil.StickerDownLoadCompleteListener() {

														@Override
														public void onCommlpete(
																boolean reslut,
																String stikcerId) {
															isDownloadSucessed = true;
															downloadId = stikcerId;
														}

														@Override
														public void onFailed() {
															Toast.makeText(Application.getContext(), R.string.stickerDownloadFailed, Toast.LENGTH_SHORT).show();
														}
													});
									
								} else {
									webView.loadUrl("javascript:clickdown('-1')");
									Toast.makeText(Application.getContext(), R.string.stickerDownloadFailed, Toast.LENGTH_SHORT).show();
								}

							}
						});

			}

		}

	}
	
}
