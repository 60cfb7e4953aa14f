/*
 * Wraps one proximity sensor with three pieces of state guarded by the instance lock: whether the
 * listener is registered, the last near/far reading, and a pending stop. enable registers the
 * listener. disable either unregisters at once or, while near, waits for the next far reading.
 * onDistance updates the state and calls the listener outside the lock.
 */
package com.zendania.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the proximity sensor during a call and tells the listener when something (the ear) comes
 * near or goes far. Devices without the sensor never report.
 */
public class ProximitySensorManager {

	/** Near/far events, on the main thread. */
	public interface Listener {
		void onNear();

		void onFar();
	}

	/** A screen that can switch the sensor. */
	public interface ProximitySensorAware {
		void enableProximitySensor();

		/** @param waitForFarState when near, keep watching until far is reported, then stop */
		void disableProximitySensor(boolean waitForFarState);
	}

	/** Readings below this distance (cm), or below the sensor's range if smaller, count as near. */
	private static final float NEAR_THRESHOLD = 5.0f;

	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private final Listener mListener;
	private boolean mEnabled = false;
	/**
	 * The last reading. stop resets it to far, so a later disable with no new readings stops at
	 * once.
	 */
	private boolean mNear = false;
	/**
	 * Set by disable(true) while near; enable clears it, which cancels the deferred stop.
	 */
	private boolean mWaitingForFar = false;

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Some sensors report only 0 or their maximum range, and capping the threshold at that
			// range keeps them working. For example, a range of 1 makes near mean below 1, while a
			// range of 8 uses the 5 cm threshold.
			onDistance(event.values[0] < Math.min(NEAR_THRESHOLD, mSensor.getMaximumRange()));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public ProximitySensorManager(Context context, Listener listener) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A null sensor turns every method into a no-op: enable skips registration, and stop finds
		// nothing registered.
		mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mListener = listener;
	}

	public synchronized void enable() {
		mWaitingForFar = false;
		// mEnabled prevents the same listener from being registered twice.
		if (mSensor != null && !mEnabled) {
			mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			mEnabled = true;
		}
	}

	public synchronized void disable(boolean waitForFarState) {
		if (waitForFarState && mNear) {
			mWaitingForFar = true;
		} else {
			stop();
		}
	}

	private synchronized void stop() {
		if (mEnabled) {
			mSensorManager.unregisterListener(mSensorListener);
			mEnabled = false;
		}
		mWaitingForFar = false;
		mNear = false;
	}

	private void onDistance(boolean near) {
		synchronized (this) {
			mNear = near;
		}
		// The listener is called without holding the lock, so a slow callback never blocks enable
		// or disable on other threads.
		if (near) {
			mListener.onNear();
		} else {
			// onFar is delivered before the deferred stop, so the listener sees the far reading
			// that ends the wait.
			mListener.onFar();
			synchronized (this) {
				if (mWaitingForFar) {
					stop();
				}
			}
		}
	}
}
