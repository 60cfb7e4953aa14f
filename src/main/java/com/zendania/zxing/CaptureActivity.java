package com.zendania.zxing;

import com.zendania.activity.LxBaseActivity;

/**
 * The add-friend-by-QR-code screen of AddFriendActivity. It opens empty.
 */
public class CaptureActivity extends LxBaseActivity {
}
