/*
 * Shows a dimmed, dialog-like screen with three choices: two start RegisterActivity in different
 * modes and the third only closes it. Any choice, and any press that lands outside the window plus
 * the touch slop, finishes the screen. The "AutoLogin" extra read at creation is kept and, when
 * present, is passed on in either RegisterActivity intent.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.linkcall.R;

import roboguice.inject.InjectView;

public class LoginQuestionActivity extends LxBaseActivity{

	@InjectView(R.id.textDia)
	private TextView textDia;
	
	@InjectView(R.id.textTel)
	private TextView textTel;
	
	@InjectView(R.id.textCancel)
	private TextView textCancel;
	private String autoLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.no);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.question_dialog_login);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Half-strength dimming of what lies behind the window; it only takes effect together with
		// FLAG_DIM_BEHIND, which is added below.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		textDia.setOnClickListener(this);
		textTel.setOnClickListener(this);
		textCancel.setOnClickListener(this);
		// Null when the launcher sent no "AutoLogin" extra; any non-null value turns on the
		// forwarding in onClick.
		autoLogin = getIntent().getStringExtra("AutoLogin");
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // Only the initial press is tested, so a drag that starts inside and then leaves the
            // window does not close it.
            if (isOutOfBounds(this, event)) {
                finish();
                return true;
            }
            break;
        }
        }

        return super.onTouchEvent(event);
    }
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Coordinates are relative to the window, so anything below zero or past the decor size is
        // outside; the slop widens that edge, e.g. with slop 16 and width 600, x = -10 or 610
        // stays inside while x = -20 or 620 closes the screen.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.textDia:
			Intent intentRetrieve = new Intent();                               
			intentRetrieve.setClass(Application.getContext(), RegisterActivity.class);                    
			intentRetrieve.putExtra("retrievePass", getString(R.string.title_retrievePass));  
			if(autoLogin!= null){
				// Forwarded with the retrieve-password title as its value, while the phone-login
				// branch below forwards "Auto".
				intentRetrieve.putExtra("AutoLogin", getString(R.string.title_retrievePass));
			}
			startActivity(intentRetrieve);
			break;
		case R.id.textTel:
			Intent intent = new Intent(Application.getContext(), RegisterActivity.class);   
			intent.putExtra("phonelogin", "phonelogin");
			if(autoLogin!= null){
	            intent.putExtra("AutoLogin","Auto");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
		// Runs after every click, the cancel view included through the default branch, so the
		// screen closes whichever option was chosen.
		finish();
		super.onClick(v);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
