/*
 * Shows the help screen: sets its title and loads a bundled HTML page from the app assets into a
 * WebView.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendania.linkcall.R;

public class HelpActivity extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		
		TextView tv_head = (TextView)findViewById(R.id.tv_head_textView);
		tv_head.setText(R.string.title_help);
	
		WebView webView = (WebView) findViewById(R.id.help_view);
		// 判断当前语言
		if (getResources().getConfiguration().locale.getLanguage().startsWith("zh")) {
			webView.loadUrl("file:///android_asset/test.htm");
		} else {
			webView.loadUrl("file:///android_asset/test.htm");
		}
	}
}
