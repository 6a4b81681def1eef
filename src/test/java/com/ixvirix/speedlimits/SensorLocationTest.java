/*
 * Checks that a SensorLocation built on a MainActivity registers no location callback when fine
 * location was never granted: after startLocationUpdates, its locationCallback field, read through
 * Host.field, stays null.
 */
package com.ixvirix.speedlimits;

import static org.junit.Assert.assertNull;

import com.ixvirix.speedlimits.Sensors.SensorLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorLocationTest {

    @Test
    public void withoutFineLocationNothingIsRegistered() throws Exception {
        SensorLocation sensorLocation = new SensorLocation(Robolectric.buildActivity(MainActivity.class).setup().get());
        sensorLocation.startLocationUpdates(RuntimeEnvironment.getApplication(), null);
        assertNull(Host.field(sensorLocation, "locationCallback"));
    }
}
