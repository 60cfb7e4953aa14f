package com.zendania.zxing;

import com.zendania.activity.LxBaseActivity;

/**
 * The add-friend-by-QR-code screen of AddFriendActivity. The first commit gives no content for it,
 * so it opens empty.
 */
public class CaptureActivity extends LxBaseActivity {
}
