/*
 * Builds the About screen. onCreate inflates the layout, and findViews then sets up the header and
 * attaches listeners to the two rows; findViews runs after setContentView because RoboGuice binds
 * the @InjectView fields only once the content view exists. Every click lands in this activity's
 * onClick, which either closes the screen, opens the terms screen or opens a chat.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.linkcall.R;

import roboguice.inject.InjectView;

public class AboutActivity extends LxBaseActivity {
    @InjectView(R.id.linear_top_view)
    private View mView;

    @InjectView(R.id.AboutRelaHelp)
    private RelativeLayout mAboutHelp;

    @InjectView(R.id.AboutRelaFeedback)
    private RelativeLayout mAboutFeed;

    @InjectView(R.id.top_layout_left_view)
    private LinearLayout mTopLeft;

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView mImgLeft;

    @InjectView(R.id.rela_whisper_main_top_layout)
    private RelativeLayout mLinTop;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_setting_user);
        findViews();
    }

    private void findViews() {
        mTopLeft.setOnClickListener(this);
        mImgLeft.setImageResource(0);
        mImgLeft.setImageResource(R.drawable.lx_btn_back_normal);
        mTextTitle.setText(getString(R.string.About));
        mView.setVisibility(View.GONE);
        mAboutHelp.setOnClickListener(this);
        mAboutFeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.AboutRelaHelp:
                startActivity(new Intent(getBaseContext(),TermActivity.class));
                break;
            case R.id.AboutRelaFeedback:
                Intent intent=new Intent(getBaseContext(),NewSingleChatActivity.class);
                // The chat is opened with a fixed id under the "fragment2userid" extra, so this
                // row always targets the same user id.
                intent.putExtra("fragment2userid", "10000");
                startActivity(intent);
                break;
        }
        // Every click, including the three ids handled above, is still passed on to the base class
        // after the switch.
        super.onClick(v);
    }
}
