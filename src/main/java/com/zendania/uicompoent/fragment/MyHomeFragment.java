/*
 * Shows the current user's profile page: name, district, ID, signature, sex icon, avatar, star
 * sign and membership text, all read from UserInfoUtil. onCreateView inflates the layout into
 * headView, and every later method finds its views there. onResume rebuilds the page by calling
 * initHeadView and then initHomeView, so it refreshes each time the fragment returns to the
 * foreground. initHeadView also wires three rows to open the recharge, favorite and personal home
 * page activities. It then derives the star sign from the birth date and loads the avatar through
 * ImageLoader.
 */
package com.zendania.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.FavoriteActivity;
import com.zendania.activity.PersonalHomePageActivity;
import com.zendania.activity.RechargeActivity;
import com.zendania.api.MOTTManager;
import com.zendania.linkcall.R;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import roboguice.inject.InjectView;

public class MyHomeFragment extends LxOptimizationedBaseFragment{

	/**
	 * Root of the inflated layout. It is set in onCreateView, and initHeadView and initHomeView
	 * read all their views from it, so they must run after it exists.
	 */
	private View headView = null;
	private ImageView user_headIV;
	private TextView user_name_card;
	private TextView VicId_TV;
	private TextView user_addressTV;
	private TextView Credit_info;
	private TextView user_ConstellationTV;
	private TextView signaturetv;
	private ImageView sex;
	private LinearLayout profile;
	private LinearLayout pay;
	private LinearLayout favorite;
	
	int headviewcount;
	@InjectView(R.id.loading)
	private View mLoading;
	Animation mBigAnimation = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflating with a null root drops the layout's own root parameters, which is why
		// MATCH_PARENT frame parameters are set by hand below. The cast needs the layout's root
		// element to be a LinearLayout.
		headView = (LinearLayout) inflater.inflate(com.zendania.linkcall.R.layout.my_home_layout, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		headView.setLayoutParams(layoutParams);
		return headView;		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}
	
	@SuppressLint("ResourceAsColor")
	private void initHomeView(){
		Credit_info = (TextView) headView.findViewById(R.id.credit_info);
			
		String EncStatus = UserInfoUtil.getEncStatus(Application.getContext());
		String credit_text;
		// Only gold2, silver2 and platinum2 get the detailed text; any other status, including an
		// empty one, falls through to the nonvip string.
		if (EncStatus.equals("gold2") || EncStatus.equals("silver2") || EncStatus.equals("platinum2")) {

			// The date string is split on "|" and both parts are used. For "a|b" the text ends
			// with remind_1 + "a" + remind_2 + "b" + remind_3.
			String restTime = UserInfoUtil.getEncDate(Application
					.getContext());
			String Encstring = null;
			// platinum2 shares the gold membership label.
			if (EncStatus.equals("gold2") || EncStatus.equals("platinum2")) {
				Encstring = getString(R.string.goldmembership);
			}
			if (EncStatus.equals("silver2")){
				Encstring = getString(R.string.silvermembership);
			}
			credit_text = getString(R.string.startenc) + " " + Encstring
					+ "\n\n " + getString(R.string.rest_time_remind_1)
					+ restTime.split("\\|")[0]
					+ getString(R.string.rest_time_remind_2)
					+ restTime.split("\\|")[1]
					+ getString(R.string.rest_time_remind_3);

		}else{
			credit_text = getString(R.string.nonvip);
			}
		Credit_info.setText(credit_text);
	}
	
	/**
	 * Re-run on every resume, so fresh click listeners replace the old ones and every field is
	 * re-read from UserInfoUtil. Changes made in the opened activities therefore show on return.
	 */
	private void initHeadView() {
		MOTTManager.getInstance().getEncVIPstatus();
		// Sets the stored flag to false each time this page is shown.
		UserInfoUtil.setWhetherWatchNewInfor(Application.getContext(), false);

		user_name_card = (TextView)headView.findViewById(R.id.user_name_card);
		VicId_TV = (TextView)headView.findViewById(R.id.VicId_TV);
		user_addressTV = (TextView)headView.findViewById(R.id.user_addressTV);
		user_ConstellationTV = (TextView)headView.findViewById(R.id.user_Constellationtv);
		user_headIV = (ImageView)headView.findViewById(R.id.user_headIV);
		signaturetv = (TextView) headView.findViewById(R.id.signaturetv);
		sex = (ImageView)headView.findViewById(R.id.sex_Imageview);
		
		pay = (LinearLayout)headView.findViewById(R.id.friends_layout);
		favorite = (LinearLayout)headView.findViewById(R.id.favorite_layout);
		profile = (LinearLayout)headView.findViewById(R.id.profile_layout);

		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent recharge_intent = new Intent(getActivity(),RechargeActivity.class);
				startActivity(recharge_intent);
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent favorite_intent = new Intent(getActivity(),FavoriteActivity.class);
				getActivity().startActivity(favorite_intent);
			}
		});
		
		
		profile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent profile_intent = new Intent(getActivity(),PersonalHomePageActivity.class);
				startActivity(profile_intent);
			}
		});
		
		user_name_card.setText(UserInfoUtil.getUserName(Application.getContext()));
		// The three trailing spaces pad the district text.
		user_addressTV.setText(UserInfoUtil.getDistrict(Application.getContext())+"   ");
		VicId_TV.setText(UserInfoUtil.getVICid(Application.getContext()));
		signaturetv.setText(UserInfoUtil.getSignature(Application.getContext()));
		user_ConstellationTV.setText(UserInfoUtil.getConstellation(Application.getContext()));
		UserInfoUtil.getUserSex(Application.getContext());
		// Only the value "1" selects the man icon; any other value shows the women icon.
		if(UserInfoUtil.getUserSex(Application.getContext()).equals("1")){
			sex.setImageResource(R.drawable.me_man);
		}else{
			sex.setImageResource(R.drawable.me_women);
		}
		// Runs after the stored constellation text was set above, so a non-empty birth date
		// overrides that text.
		setConstellation();
		setupViews();
	}
	
	private void setupViews() {
		setUserAvatarIv();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * With an empty URL the default avatar is set as the background, but the load is still
	 * attempted. A failed load then decodes the same drawable and sets it as the image bitmap.
	 */
	private void setUserAvatarIv() {
		String avatarUrl = UserInfoUtil.getMiddleAvatar();
		if (avatarUrl.equals("")) {
			user_headIV.setBackgroundResource(R.drawable.default_avatar_small);
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Caches the avatar in memory and on disk and honours the photo's EXIF orientation.
		builder.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true);
		ImageLoader.getInstance().displayImage(avatarUrl, user_headIV,
				builder.build(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap photo = BitmapFactory.decodeResource(Application
								.getContext().getResources(),
								R.drawable.default_avatar_small);
						(user_headIV).setImageBitmap(photo);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}
	
	@Override
	public void onResume(){
		// Both setup methods need headView, which onCreateView has already built by the time
		// onResume runs.
		initHeadView();
		initHomeView();
		super.onResume();
	}

	@Override
	protected void lazyLoad() {
		
	}
	
	
	
	private void setConstellation(){
		// Hyphens are stripped, so "1990-04-15" becomes "19900415". Characters 4 to 5 are then the
		// month and the rest is the day.
		String birthday =  UserInfoUtil.getBirth(Application.getContext()).replace("-", "");
         // An empty birth date leaves the constellation text from UserInfoUtil in place.
         if (birthday.length() == 0)
         return;
         int month = Integer.parseInt(birthday.substring(4, 6).replace("-", ""));
         int day = Integer.parseInt(birthday.substring(6,
        		 birthday.length()).replace("-", ""));
        // Packs month and day into one comparable number: April 15 gives 4*100+15 = 415, which
        // falls in the first range below.
        int date = month*100+day;
  
          // Each sign is a closed range of these numbers. The first range alone excludes its upper
          // end, so 420 goes to the second branch.
          if (321 <= date && date < 420) {
        	  
              user_ConstellationTV.setText(Application.getContext().getString(R.string.aries));
          } else if (420 <= date && date <= 520) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Taurus));
          } else if (521 <= date && date <= 621) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Gemini));
          } else if (622 <= date && date <= 722) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Cancer));
          } else if (723 <= date && date <= 822) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Leo));
          } else if (823 <= date && date <= 922) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Virgo));
          } else if (923 <= date && date <= 1022) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.libra));
          } else if (1023 <= date && date <= 1122) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.scorpio));
          } else if (1123 <= date && date <= 1221) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.sagittarius));
          } else if (120 <= date && date <= 218) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.aquarius));
          } else if (219 <= date && date <= 320) {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Pisces));
          } else  {
        	  user_ConstellationTV.setText(Application.getContext().getString(R.string.Capricorn));
          }

	}

	

}
