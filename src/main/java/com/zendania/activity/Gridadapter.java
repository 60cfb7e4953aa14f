/*
 * Builds the cells of a grid: one per entry in names, each with a name label and an avatar taken
 * from the entry at the same position in imageUrls. Every cell is one third of the screen width
 * minus 15dp, and its height is 1.15 times that. getView inflates a new view on every call and
 * ignores convertView. Avatars come either from a bundled drawable or through Universal Image
 * Loader, and tapping a cell shows a toast with that name.
 */
package com.zendania.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.linkcall.R;
import com.zendania.util.LinxunUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class Gridadapter extends BaseAdapter {
	/**
	 * getView reassigns this field to each new cell's layout, so it holds only the cell built most
	 * recently.
	 */
	@InjectView(R.id.mylayout) private FrameLayout mylayout;
    private Context context;
    private final ArrayList<String> names;
    private ArrayList<String> imageUrls;
    private ImageView headerImg;
	
	public class Holder {
		TextView tv;
		ImageView img;
	}
	/**
	 * Both lists are indexed by the same position, so imageUrls needs at least as many entries as
	 * names; getCount uses names alone.
	 */
	public Gridadapter(Context c, ArrayList<String> NameList, ArrayList<String> Images) {
		names = NameList;
		context = c;
		imageUrls = Images;
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=new Holder();
		LayoutInflater inflater= (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View rowView = inflater.inflate(R.layout.gridunit, null);
		int width = LinxunUtil.getScreenResolutionWidth(Application.getContext());
		mylayout = (FrameLayout) rowView.findViewById(R.id.mylayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mylayout.getLayoutParams();
		float densityFloat = Application.getContext().getResources().getDisplayMetrics().density;
		// Worked example: on a 1080px-wide screen at density 3, px is 45 and cellWidth is 360 - 45
		// = 315, so the height is (int) 362.25 = 362.
		int px = (int)(15*densityFloat);
		int cellWidth = width/3-px;
		params.width =cellWidth;
		params.height =(int)(cellWidth*1.15);
		mylayout.setLayoutParams(params);
		mylayout.requestLayout();
		
		holder.tv=(TextView) rowView.findViewById(R.id.user_name); 
		holder.img=(ImageView) rowView.findViewById(R.id.user_header); 
		// initUserHeader works through the headerImg field, so it must be set before that call.
		headerImg = holder.img;
		// The avatar and its mask overlay are both sized to a square of cellWidth.
		headerImg.getLayoutParams().height = cellWidth;
		headerImg.getLayoutParams().width = cellWidth;
		headerImg.requestLayout();
		ImageView Headermask = (ImageView) rowView.findViewById(R.id.user_headermask);
		Headermask.getLayoutParams().height = cellWidth;
		Headermask.getLayoutParams().width = cellWidth;
		Headermask.requestLayout();
		holder.tv.setText(names.get(position));
		initUserHeader(imageUrls.get(position));
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "mute/unmute "+names.get(position ), Toast.LENGTH_LONG).show();
			}
		});
		return rowView;
	}
	private void initUserHeader(final String url){
		// The string "default" selects the bundled avatar, decoded directly. Any other string is
		// loaded by Universal Image Loader with EXIF orientation and memory and disk caching. If
		// that load fails, the bundled avatar is set on the view the loader returns. Each path
		// passes its bitmap to setBlurView.
		if("default".equals(url)){
			Bitmap  defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.default_avatar_small2);
			headerImg.setImageBitmap(defaultBitmap);
			setBlurView(defaultBitmap);
		}
		else{
			
			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true);
			ImageLoader.getInstance().displayImage(url, headerImg, optionsBuilder.build(), new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap  defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.default_avatar_small2);
						((ImageView) view).setImageBitmap(defaultBitmap);
						setBlurView(defaultBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
						// The loader has already placed loadedImage in the view, so only
						// setBlurView is left to call.
						setBlurView(loadedImage);
												
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				
				});		
			}
	}


	private void setBlurView(Bitmap blurBitmap){
	}


}
