/*
 * Binds the app user of the pending request through ThirdPartAppUtil.bindUser, then resumes that
 * request. Whatever the outcome, doBindFinish broadcasts the status, finishes and stores the bind
 * status for that app user. On success it runs the pending call or message; for any other action
 * it clears S_ACTION_INFO instead.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zendania.dataprovider.ResponseResult;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.ThirdPartAppUtil;
import com.zendania.util.UserInfoUtil;

public class ThirdpartAppBindStuffActivity extends LxBaseActivity {
     
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {      
        super.onCreate( savedInstanceState ); 
        setContentView( R.layout.loading_stuff_view );
        bindUser();                 
    }
    
    private void bindUser(){    
    	ThirdPartAppUtil.Actioninfo action = ThirdPartAppUtil.S_ACTION_INFO;
    	// With no pending request, failure is reported straight away.
    	if(action == null){
    		doBindFinish(false);
    	}else{
	    	ThirdPartAppUtil.bindUser(action, new ResponseListener() {     		
				@Override
				public void onResponse(ResponseResult result) {
					// Only status 2000 counts as success; any other status, or a transport
					// failure, reports false.
					if(2000 == result.status){
						Toast.makeText(getBaseContext(),R.string.msg_bind_sucess, Toast.LENGTH_LONG).show();
						doBindFinish(true);
			    	}else{
			    		Toast.makeText(getBaseContext(),R.string.msg_bind_failed, Toast.LENGTH_LONG).show();
			    		doBindFinish(false);
			    	}					
				}				
				@Override
				public void onFailure(int statusCode, String detailMessage) {
					Toast.makeText(getBaseContext(),R.string.msg_bind_failed, Toast.LENGTH_LONG).show();
					doBindFinish(false);
				}
			});   
    	}
    }
    
    private void doBindFinish(boolean sucess){
    	Intent intent=new Intent();  
    	// Listeners read the outcome from the boolean extra bind_status.
    	intent.setAction("com.hottalk.action.BIND_STATUS");
    	intent.putExtra("bind_status", sucess); 
    	sendBroadcast(intent);
    	
    	finish();
    	
    	ThirdPartAppUtil.Actioninfo action = ThirdPartAppUtil.S_ACTION_INFO;
    	if(action != null){
	    	// Stored per app user id, so later calls or messages from ThirdPartyBridgeActivity
	    	// skip binding.
	    	UserInfoUtil.setThirdPartAppBindStatus(getBaseContext(),action.appuserid, sucess);
    	}
	    	
    	if(sucess){
	    	if("com.hottalk.CALL".equals(action.action)){
	    		ThirdPartAppUtil.makeCall(this, action);
	    	}else if("com.hottalk.SEND_MSG".equals(action.action)){
	    		ThirdPartAppUtil.sendMessage(this, action);
	    	}else{
	    		ThirdPartAppUtil.S_ACTION_INFO = null;
	    	}
    	}
    }  
    
}
