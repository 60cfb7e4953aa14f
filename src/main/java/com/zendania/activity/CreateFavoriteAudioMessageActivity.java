/*
 * Records a voice clip with MediaRecorder, using one button whose state is whether mRecorder is
 * non-null, and hands a finished clip to the friend picker. The picker's RESULT_OK closes this
 * screen too, and onDestroy discards a recording that is still running.
 */
package com.zendania.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zendania.linkcall.R;
import com.zendania.util.MassUtil;

import java.io.File;

/**
 * Voice clip of the mass message ("isMass"): a tap starts recording, the next one stops it and
 * opens FriendsListActivity (type 3) with the clip's path and its length in seconds as "time".
 */
public class CreateFavoriteAudioMessageActivity extends LxBaseActivity {

	private static final int REQUEST_CODE_FRIENDS = 3;

	private TextView mRecordBtn;
	/**
	 * Non-null exactly while a recording runs; releaseRecorder resets it, so onClick uses it as
	 * the start/stop toggle.
	 */
	private MediaRecorder mRecorder;
	private File mClip;
	private long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_audio_message);
		mRecordBtn = (TextView) findViewById(R.id.create_favorite_audio_btn);
		mRecordBtn.setOnClickListener(this);
		findViewById(R.id.whisper_mainactivity_top_left_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != mRecordBtn) {
			finish();
		} else if (mRecorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		// From API 23 the microphone needs a runtime grant; the tap ends after asking, so the user
		// taps again once the grant is given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			return;
		}
		File dir = new File(getFilesDir(), "audio");
		dir.mkdirs();
		// Each clip gets its own millisecond-stamped name in the app's private files directory.
		mClip = new File(dir, "mass_" + System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, prepare, start. A
		// failure at any step frees the recorder and removes the file.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mClip.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			releaseRecorder();
			mClip.delete();
			toast(R.string.mass_audio_failed);
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mRecordBtn.setText(R.string.mass_audio_stop);
	}

	private void stopRecording() {
		// Rounds to the nearest second: 1499 ms gives (1499 + 500) / 1000 = 1, while 499 ms gives
		// 0 and counts as too short.
		long seconds = (SystemClock.elapsedRealtime() - mStartTime + 500) / 1000;
		boolean recorded = releaseRecorder();
		mRecordBtn.setText(R.string.mass_audio_start);
		if (!recorded || seconds < 1) {
			mClip.delete();
			toast(R.string.mass_audio_too_short);
		} else if (getIntent().getBooleanExtra("isMass", false)) {
			Intent intent = new Intent(this, FriendsListActivity.class);
			intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_AUDIO);
			intent.putExtra(MassUtil.VALUE, mClip.getAbsolutePath());
			// seconds is a long, so the receiver must read "time" as a long extra.
			intent.putExtra(MassUtil.TIME, seconds);
			startActivityForResult(intent, REQUEST_CODE_FRIENDS);
		}
	}

	/**
	 * Stops and frees the recorder; false when stopping failed (nothing usable was recorded).
	 */
	private boolean releaseRecorder() {
		boolean ok = true;
		try {
			// stop throws a RuntimeException when no valid audio was captured, such as right after
			// start; release still runs either way.
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		return ok;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FRIENDS && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			releaseRecorder();
			mClip.delete();
		}
		super.onDestroy();
	}
}
