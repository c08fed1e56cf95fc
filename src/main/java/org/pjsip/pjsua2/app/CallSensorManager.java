/*
 * Bridges the proximity sensor to a ProximityDirector. tracking says whether this object is
 * registered as a sensor listener; detected holds the last near or far state reported, and only a
 * change of it reaches onProximityTrackingChanged. startTracking, stopTracking and release lock on
 * this object, while onSensorChanged locks only to update detected and calls the director outside
 * the lock. updateProximitySensorMode is the entry point to use whenever the director's answer may
 * have changed.
 */
package org.pjsip.pjsua2.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 通话中的距离传感器：靠近耳朵时通知界面（界面借此关屏），离开时再通知。
 * The director decides whether tracking is wanted; tracking reports each change of near/far.
 */
public class CallSensorManager implements SensorEventListener {

	/**
	 * The screen that owns the call and acts on the proximity decisions.
	 */
	public interface ProximityDirector {
		boolean shouldActivateProximity();

		void onProximityTrackingChanged(boolean detected);
	}

	private final ProximityDirector director;
	private final SensorManager sensorManager;
	private final Sensor proximitySensor;
	private boolean tracking;
	private boolean detected;

	public CallSensorManager(Context context, ProximityDirector director) {
		this.director = director;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no sensor service or no proximity sensor; startTracking then
		// returns at once, so tracking never becomes true there.
		proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Starts listening when the director wants it and the phone has a proximity sensor.
	 */
	public synchronized void startTracking() {
		if (tracking || proximitySensor == null || !director.shouldActivateProximity()) {
			return;
		}
		// registerListener returns false when registration fails, leaving tracking false so a
		// later call can try again.
		tracking = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public synchronized void stopTracking() {
		if (!tracking) {
			return;
		}
		// Unregisters this listener from every sensor it was on.
		sensorManager.unregisterListener(this);
		tracking = false;
	}

	/**
	 * Lets go of a "near" state: the director is told the phone is away so it can light the
	 * screen again. flags are the wake lock release flags, passed on by callers as 0.
	 */
	public synchronized void release(int flags) {
		if (detected) {
			detected = false;
			director.onProximityTrackingChanged(false);
		}
	}

	/**
	 * Starts or stops tracking as the director now wants.
	 */
	public void updateProximitySensorMode() {
		if (director.shouldActivateProximity()) {
			startTracking();
		} else {
			stopTracking();
			// Release after stopping: no more sensor events will arrive, so a stored near state
			// would otherwise never be cleared and the director would keep the screen dark.
			release(0);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		// Near is any reading below the sensor's range (many sensors only give 0 or the maximum).
		boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
		synchronized (this) {
			if (near == detected) {
				return;
			}
			detected = near;
		}
		// The director is called outside the lock, so a director that calls back into start, stop
		// or release does not wait on a lock held here.
		director.onProximityTrackingChanged(near);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
