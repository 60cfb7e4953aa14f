/*
 * Shows one folder's image paths in a grid through the shared image loader and returns the tapped
 * path to SelectImgActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.linkcall.R;
import com.zendania.util.UriUtil;

import java.util.ArrayList;

/**
 * The images of one folder ("img_list") as a grid; tapping one returns RESULT_OK with "img_list"
 * holding just that path.
 */
public class SelectImgGridViewActivity extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img_grid_activity);
		findViewById(R.id.whisper_mainactivity_top_left_iv).setOnClickListener(this);
		final ArrayList<String> paths = getIntent().getStringArrayListExtra("img_list");
		GridView grid = (GridView) findViewById(R.id.select_img_gridview);
		// A missing extra gives an empty grid; the layout id 0 is never inflated because getView
		// builds every cell itself.
		grid.setAdapter(new ArrayAdapter<String>(this, 0, paths != null ? paths : new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				// Recycled cells keep their scale type and size, so only new cells are set up.
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// About square cells: a third of the screen width high, like the three columns.
					iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDisplayMetrics().widthPixels / 3));
				}
				// Each path passes through UriUtil.CheckUri before loading; the loader was set up
				// in Application.onCreate.
				ImageLoader.getInstance().displayImage(UriUtil.CheckUri(getItem(position)), iv);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> picked = new ArrayList<String>();
				// paths is non-null here, since a null extra leaves the grid with no items to tap.
				picked.add(paths.get(position));
				// A one-item list keeps the same "img_list" form that SelectImgActivity forwards.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("img_list", picked));
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
