/*
 * Hosts a chat list fragment for picking a share target and passes the ShareObject from its start
 * intent on to the next screen. The fragment is added only when the sharetofriend extra is true,
 * and the public enter methods launch a target activity for a result, carrying the same share
 * object. When a launched screen reports success, this activity returns RESULT_OK to its own
 * caller and finishes, so the pick-and-share screens close together.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.ShareObject;
import com.zendania.linkcall.R;

import roboguice.inject.InjectView;

public class ChoiceFriendShareActivity extends LxBaseFragmentActivity implements View.OnClickListener{
	
	@InjectView(R.id.top_left_view)
    LinearLayout top_left_view;
	
	@InjectView(R.id.top_title)
    TextView top_title;
	
	private FragmentManager fm;
	private Fragment fragment;
	
	private static final int REQUEST_SHARETOCLUB = 1;
	
	private static final int REQUEST_SHARETOFRIEND = 2;
	
	private static final int REQUEST_SHARETODIRECTORY = 3;
	
	boolean shareToChat;
	
	public ShareObject object;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_friend_share_layout);
		object=(ShareObject)getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
		fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		if(getIntent().hasExtra("sharetofriend")){
			// Without the extra shareToChat keeps its default of false, so no fragment is created.
			shareToChat=getIntent().getBooleanExtra("sharetofriend", false);
		}
		if(shareToChat){
			top_title.setText(getString(R.string.Choice_friend_share_choicefriend));
			fragment=new ShareChatListFragment();
			Bundle args=new Bundle();
			args.putInt(GlobalVar.LIST_TYPE, 1);
			fragment.setArguments(args);
		}
		// Only the chat list is hosted here; without the extra the screen stays empty.
		if(fragment!=null){
			transaction.add(R.id.choice_friend_share_fragment, fragment, "fragment1");
		}
		// Commits even when nothing was added to the transaction.
		transaction.commit();
		top_left_view.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.top_left_view){
			finish();
		}
	}
	
	public void enterFriendChatPromptView(FriendResultVO.FriendVO vo,Class<?> clazz){
		// A null friend does nothing, so no screen opens and no result comes back.
		if(vo!=null){
			Intent intent=new Intent(this,clazz);
			intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
			intent.putExtra("frienduser", vo);
			startActivityForResult(intent, REQUEST_SHARETOFRIEND);
		}
	}
	
	/**
	 * Lets a caller attach the same share object to an intent it builds itself.
	 */
	public void setShareObj(Intent intent){
		intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
	}
	
	public void enterChatFriendListView(Class<?> clazz){
		Intent intent=new Intent(this,clazz);
		intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
		intent.putExtra("fragment_type", 289);
		intent.putExtra("isfromChoiceShareToFriend", true);
		// Started with request code 3, so a RESULT_OK from that screen finishes this one too.
		startActivityForResult(intent, REQUEST_SHARETODIRECTORY);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 succeeds on result code 1003 rather than RESULT_OK; the other two codes
		// need RESULT_OK.
		if(requestCode==REQUEST_SHARETOCLUB && resultCode==1003){
			setResult(RESULT_OK);
			finish();
		}
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_SHARETOFRIEND){
				setResult(RESULT_OK);
				finish();
			}else if(requestCode==REQUEST_SHARETODIRECTORY){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
