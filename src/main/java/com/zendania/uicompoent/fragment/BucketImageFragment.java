/*
 * Lists the image folders (buckets) found in the device's external image store and, when one is
 * tapped, collects that bucket's image file paths and opens a grid activity with them.
 * onCreateView runs setupViews, initData and setupListeners in that order, because
 * configureAdapter sets an adapter on the list view and setupListeners attaches a click listener
 * to it, so the view must be found first. The select type comes in through getInstance's arguments
 * and is passed on in the intent. viewImages indexes data by the clicked row, so rows are expected
 * to follow the order of data.
 */
package com.zendania.uicompoent.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendania.activity.SelectImgActivity;
import com.zendania.activity.SelectImgGridViewActivity;
import com.zendania.dataprovider.BucketEntry;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.SelectImgListViewAdapter;
import com.zendania.util.MediaChooserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class BucketImageFragment extends LxBaseFragment {
	final String TAG = BucketImageFragment.class.getSimpleName();
	private ArrayList<BucketEntry> data;
	private int selectType;
	/**
	 * These indexes follow the column order of PROJECTION_BUCKET in buildCursor, so reordering
	 * that array means changing them too.
	 */
	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;
	private SelectImgListViewAdapter mAdapter;
	private ListView mListView;

	/**
	 * A retained instance keeps its fields across configuration changes, but onCreateView still
	 * rebuilds data on every new view.
	 */
	public BucketImageFragment() {
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_img_fragment_layout,
				container, false);
		setupViews(rootView);
		initData();
		setupListeners();
		return rootView;
	}

	private void setupViews(View rootView) {
		mListView = (ListView) rootView
				.findViewById(R.id.select_img_fragment_listview);
		// With both flags false, image loading is never paused while the list scrolls or flings.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = false;
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mListView.setOnScrollListener(listener);
	}

	private void setupListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewImages(position);
			}
		});
	}

	private void viewImages(int position) {
		BucketEntry entry = data.get(position);
		ArrayList<String> imgPaths = getImgsList(entry.getBucketName());
		// Started from the activity, so request code 36 reaches the activity's onActivityResult
		// rather than this fragment.
		getActivity().startActivityForResult(buildIntent(imgPaths), SelectImgActivity.REQUEST_CODE_GRID);
	}

	private Intent buildIntent(ArrayList<String> imgPaths) {
		Intent mIntent = new Intent(getActivity(),
				SelectImgGridViewActivity.class);
		mIntent.putStringArrayListExtra("img_list", imgPaths);
		mIntent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
		return mIntent;
	}

	/**
	 * Reads the DATA column of every row of the cursor from MediaChooserUtil for this bucket name,
	 * so paths keep the cursor's order, and closes the cursor before returning.
	 */
	protected ArrayList<String> getImgsList(String bucketName) {
		Cursor mImageCursor = MediaChooserUtil.createImgsCursor(getActivity(),
				bucketName);
		ArrayList<String> imgPaths = new ArrayList<String>();
		for (int i = 0; i < mImageCursor.getCount(); i++) {
			mImageCursor.moveToPosition(i);
			int dataColumnIndex = mImageCursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// 文件地址
			String imgPath = mImageCursor.getString(dataColumnIndex).toString();
			imgPaths.add(imgPath);
		}
		mImageCursor.close();
		return imgPaths;
	}

	private void initData() {
		data = new ArrayList<BucketEntry>();
		// getArguments is only set when the fragment comes from getInstance; a missing key makes
		// getInt return 0.
		selectType = getArguments().getInt(MediaChooserUtil.SELECT_TYPE);
		configureAdapter(buildCursor());
	}

	private Cursor buildCursor() {
		// Rows come newest first by date taken, so for any group of entries BucketEntry's equals
		// treats as equal, configureAdapter keeps the one from the latest image.
		String orderBy = MediaStore.Images.Media.DATE_TAKEN;
		String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };
		return getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION_BUCKET, null, null, orderBy + " DESC");
	}

	private void configureAdapter(Cursor mCursor) {
		if (mCursor == null) {
			if (mCursor != null) {
				mCursor.close();
			}
			return;
		}
		// The finally block closes the cursor even if reading a row throws.
		try {
			BucketEntry entry;
			while (mCursor.moveToNext()) {
				entry = new BucketEntry(mCursor.getInt(INDEX_BUCKET_ID),
						mCursor.getString(INDEX_BUCKET_NAME),
						mCursor.getString(INDEX_BUCKET_URL));
				if (!data.contains(entry)) {
					data.add(entry);
				}
			}

			// With no images no adapter is set, and the list stays empty.
			if (mCursor.getCount() > 0) {
				mAdapter = new SelectImgListViewAdapter(getActivity(), data);
				mListView.setAdapter(mAdapter);
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * The select type goes into the arguments rather than a field, so it is restored with the
	 * fragment's arguments.
	 */
	public static BucketImageFragment getInstance(int selectType) {
		BucketImageFragment mBucketImageFragment = new BucketImageFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(MediaChooserUtil.SELECT_TYPE, selectType);
		mBucketImageFragment.setArguments(mBundle);
		return mBucketImageFragment;
	}

}
