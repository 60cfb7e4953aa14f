/*
 * Shows one avatar full screen in a zoomable PhotoView. It loads the image at the path passed
 * under FRIEND_BIG_AVATAR, or a default picture when that extra is absent.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zendania.linkcall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ShowSomeoneBigAvatarActivity extends LxBaseActivity {
	
	
	private PhotoView bigAvatarIv;
	private String bigAvatarPath;
	
	public static String FRIEND_BIG_AVATAR="friendBigAvatar";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.someone_big_avatar_layout);
		// initView runs first because initData writes into the view it finds.
		initView();
		initData();
	}
	
	
	
	 // 初始化数据
    private void initData() {
    	Intent intent=getIntent();
    	bigAvatarPath=intent.getStringExtra(FRIEND_BIG_AVATAR);
    	if(bigAvatarPath!=null){
    	ImageLoader.getInstance().displayImage(bigAvatarPath, bigAvatarIv);
    	}else{
    	  bigAvatarIv.setImageResource(R.drawable.default_avatar_big);
    	}
	}
    
    // 初始化控件:
    private void initView() {
    	bigAvatarIv=(PhotoView)findViewById(R.id.someone_big_avatar_iv);
	}
}
