/*
 * Holds process-wide state that onCreate sets up before any activity is created: the instance for
 * the static getters, a handler on the main looper, and the image loader used by the image grids.
 * runInBackground and runOnUiThread work as a pair, moving work off the main thread and posting
 * its result back.
 */
package com.zendania;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's application class: keeps the application context for static helpers, sets up the image
 * loader, and runs work on one background thread or on the main thread.
 */
public class Application extends android.app.Application {

	/**
	 * Null until the framework calls onCreate, so the static getters return null before that.
	 */
	private static Application instance;

	/**
	 * A single thread runs tasks strictly in submission order, so two background tasks never
	 * overlap.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	private Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return instance;
	}

	public static Application getInstance() {
		return instance;
	}

	/** Runs the task off the UI thread, one task after another. */
	public void runInBackground(Runnable task) {
		background.execute(task);
	}

	/** Runs the task on the main thread. */
	public void runOnUiThread(Runnable task) {
		mainHandler.post(task);
	}
}
