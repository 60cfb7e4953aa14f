/*
 * Thin host that only places the code-redeeming fragment.
 */
package com.zendania.activity;

import android.os.Bundle;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.fragment.rechargeExchangeCodeFragment;

/**
 * Redeems a coupon code: hosts rechargeExchangeCodeFragment.
 */
public class RechargeActivity extends LxBaseFragmentActivity implements
		rechargeExchangeCodeFragment.Callbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		// Only a fresh start adds the fragment; after recreation the fragment manager restores it,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.recharge_container, new rechargeExchangeCodeFragment()).commit();
		}
	}
}
