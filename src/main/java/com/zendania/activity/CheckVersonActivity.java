/*
 * Shows the check_verson layout and closes the screen when the user taps the know view; nothing is
 * saved or returned to the caller.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendania.linkcall.R;

public class CheckVersonActivity extends LxBaseActivity {
private TextView know;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_verson);
		know=(TextView) findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}

}
