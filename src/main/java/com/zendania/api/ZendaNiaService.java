/*
 * Runs as a sticky background service whose lifetime brackets MOTTManager. onCreate starts it and
 * only then raises the static ready flag, and onDestroy lowers the flag before tearing it down, so
 * isReady() is true only between the two.
 */
package com.zendania.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service: keeps the SIP core alive through MOTTManager while it runs.
 * Screens poll isReady() after startService.
 */
public class ZendaNiaService extends Service {

	private static volatile boolean sReady = false;

	public static boolean isReady() {
		return sReady;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MOTTManager.createAndStart(this);
		sReady = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sReady = false;
		MOTTManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
