/*
 * Shows the terms page from the app assets in a WebView. It picks the Chinese page when the locale
 * language starts with "zh" and the English page otherwise. The header's left button closes the
 * screen and the right one is hidden.
 */
package com.zendania.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.linkcall.R;

import java.util.Locale;

public class TermActivity extends LxBaseActivity{
	
	//左边按钮
	private LinearLayout headrelaleft;
	//右边按钮
	private LinearLayout top_layout_right_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ///get page
        setContentView(R.layout.term_view);
        
        /** 
         *初始化顶部专有控件
         */    
        headrelaleft = (LinearLayout)findViewById(R.id.top_layout_left_view);
		ImageView backIcon = (ImageView)findViewById(R.id.whisper_mainactivity_top_left_iv);
		backIcon.setImageResource(R.drawable.lx_btn_back_normal);
        // Clicks reach onClick, which finishes on the left button and then passes the click on to
        // the base class.
        headrelaleft.setOnClickListener(this);
        
		top_layout_right_view= (LinearLayout) findViewById(R.id.top_layout_right_view);
		top_layout_right_view.setVisibility(View.GONE);
		//设置标题
		TextView tvTitle = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		
		tvTitle.setText(R.string.title_term);

        WebView webView = (WebView) findViewById(R.id.term_view);

        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale; //获取选择的语言
        String languageToLoad  = locale.getLanguage(); //得到当前的语言
        
        // For example, language "zh" loads term.htm, while "en" or "fr" load term_en.htm.
        if (languageToLoad.startsWith("zh")){
            webView.loadUrl(" file:///android_asset/term.htm");
        }else{
        	webView.loadUrl(" file:///android_asset/term_en.htm");	
        }
    }
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_layout_left_view: {
				finish();
				break;
			}
			default:{
				break;
			}
		}
		// Every click is also handed to LxBaseActivity.onClick after local handling.
		super.onClick(v);
	}   

}
