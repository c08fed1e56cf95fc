/*
 * Checks CallSensorManager's proximity handling with a fake proximity sensor registered on
 * Robolectric's SensorManager. A director that always asks for proximity records every change it
 * is told of; then two near readings are fed and release is called. The recorded list must be
 * exactly true then false, so a repeated near reading does not tell the director a second time.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CallSensorManagerTest {
    @Test
    public void nearReadingDarkensOnceAndReleaseLightsAgain() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The reading of 0 sent below lies under this range of 5, and the assertion expects it to
        // be reported as detected.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sm).addSensor(proximity);
        List<Boolean> told = new ArrayList<>();
        CallSensorManager manager = new CallSensorManager(context, new CallSensorManager.ProximityDirector() {
            @Override
            public boolean shouldActivateProximity() {
                return true;
            }

            @Override
            public void onProximityTrackingChanged(boolean detected) {
                told.add(detected);
            }
        });
        // Asked here whether to track proximity, the manager gets true from the director, so the
        // events sent next have a listener to reach.
        manager.updateProximitySensorMode();
        SensorEvent near = SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build();
        shadowOf(sm).sendSensorEventToListeners(near);
        shadowOf(sm).sendSensorEventToListeners(near);
        manager.release(0);
        assertEquals(List.of(true, false), told);
    }
}
