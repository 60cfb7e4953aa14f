/*
 * Entry point for requests from other apps, which turns the intent into an action record and runs
 * bind, call or send-message for it. A bind request is handled at once in onCreate. Other actions
 * wait for ZendaNiaService: it is started, ServiceWaitThread polls each second, and onServiceReady
 * then runs on the main thread. Each action needs a logged-in user, or StartupActivity opens for
 * login; calls and messages also need a bound app user, or ThirdpartAppBindStuffActivity binds
 * first.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.linkcall.R;
import com.zendania.util.ThirdPartAppUtil;
import com.zendania.util.UserInfoUtil;

public class ThirdPartyBridgeActivity extends LxBaseActivity {
 
	private ServiceWaitThread mThread;
    private Handler  mHandler = new Handler();
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {       
        super.onCreate( savedInstanceState );


        setContentView( R.layout.loading_stuff_view );	
         
        //先看看自己能不能处理
        ThirdPartAppUtil.Actioninfo actionInfo = ThirdPartAppUtil.buildBindInfo(getIntent());
        // The other action paths read ThirdPartAppUtil.S_ACTION_INFO rather than this local
        // record.
        if("com.hottalk.BIND_USER".equals(actionInfo.action)){
        	doBindUser();
        	finish();
        }else{      
	        if (ZendaNiaService.isReady())
	           onServiceReady();	
	        else
	        {   
	        	startService(new Intent(Intent.ACTION_MAIN).setClass(Application.getContext(),ZendaNiaService.class));
	            mThread = new ServiceWaitThread();
	            mThread.start();
	        }
        }                    	
    }
    

    
    private void doBindUser(){
    	if(UserInfoUtil.isLogin(getBaseContext())){
    		bindUserDirect();
    	}else{
    		doActionAfterLogin();
    	}    	
    }
    
    private void doActionAfterLogin(){
    	//start StartupActivity and login.
    	Intent it = new Intent(Application.getContext(), StartupActivity.class);	
    	this.startActivity(it);
    }
    
    private void bindUserDirect(){
    	Intent bindIntent = new Intent(getBaseContext(),ThirdpartAppBindStuffActivity.class);
    	Bundle extrasBundle = this.getIntent().getExtras();
    	// The caller's extras are passed on unchanged, so the bind screen receives the same
    	// request data.
    	bindIntent.putExtras(extrasBundle);
    	this.startActivity(bindIntent);
    }
    
    private void doCall(){
    	if(UserInfoUtil.isLogin(getBaseContext())){
    		// Bind status is kept per app user id; a bound user gets the call placed directly.
    		if(UserInfoUtil.getThirdPartAppBindStatus(getBaseContext(),ThirdPartAppUtil.S_ACTION_INFO.appuserid)){
    			ThirdPartAppUtil.makeCall(this, ThirdPartAppUtil.S_ACTION_INFO);
    		}else{
    			bindUserDirect();
    		}   		
    	}else{
    		doActionAfterLogin();
    	}   	
    }
    
    private void doSendMsg(){
    	if(UserInfoUtil.isLogin(getBaseContext())){
    		if(UserInfoUtil.getThirdPartAppBindStatus(getBaseContext(),ThirdPartAppUtil.S_ACTION_INFO.appuserid)){
    			ThirdPartAppUtil.sendMessage(this, ThirdPartAppUtil.S_ACTION_INFO);
    		}else{
    			bindUserDirect();
    		}   		
    	}else{
    		doActionAfterLogin();
    	}   	
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A bridge closed before the service is ready runs no action.
        if (mThread != null) {
            mThread.interrupt();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean checkParam(){
    	//TODO 校验参数
    	return true;
    }
           
    /**
     * Dispatches on the action string; an unknown action does nothing and still finishes.
     */
    protected void onServiceReady()
    {   
    	if(checkParam()){
    		if("com.hottalk.BIND_USER".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
    			 doBindUser();
    		}else if("com.hottalk.CALL".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
    			doCall();
    		}else if("com.hottalk.SEND_MSG".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
    			doSendMsg();
    		}
    	}
        finish();
    }
    
    private class ServiceWaitThread extends Thread{
        public ServiceWaitThread()
        {
        }
        
        public void run()
        {
            while (!ZendaNiaService.isReady())
            {
                try
                {
                    sleep( 1000 );
                }
                catch (InterruptedException e)
                {
                    // onDestroy stops the wait.
                    return;
                }
            }
            mHandler.post( new Runnable()
            {
                public void run()
                {
                    onServiceReady();
                }
            });
            // Cleared so that onDestroy does not interrupt a thread that has finished.
            mThread = null;	
        }
    }  
}
