/*
 * Tests RTLSBeaconLocationManager, which combines beacon ranging with the accelerometer. While
 * running it is registered as a sensor listener, and after close it is not. The tests reuse the
 * simulated beacons, the list server and the waitFor helper. A separate test checks that
 * StringValueMap takes a new value for a key after being cleared.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obrilio.nagrand.position.ble.RTLSBeaconLocationManager.LocationStatus;
import com.obrilio.nagrand.position.ble.utils.Location;
import com.obrilio.rtls.beacon.StringValueMap;
import com.obrilio.rtls.beacon.Value;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.H5E219DFF.host.BeaconServer;
import io.dcloud.H5E219DFF.host.Beacons;

import static android.os.Looper.getMainLooper;
import static com.obrilio.nagrand.position.ble.BeaconLocationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTLSBeaconLocationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<LocationStatus> statuses = new ArrayList<>();
    private final List<Location> fixes = new ArrayList<>();

    @After
    public void tearDown() {
        Beacons.stop();
    }

    private RTLSBeaconLocationManager manager(long mapId) {
        // Each manager gets its own list server.
        RTLSBeaconLocationManager manager = new RTLSBeaconLocationManager(context, mapId, "app-key", null, BeaconServer.start().listUrl());
        manager.setOnLocationChangeListener((status, oldLocation, newLocation) -> {
            statuses.add(status);
            if (status == LocationStatus.MOVE) {
                fixes.add(newLocation);
            }
        });
        return manager;
    }

    @Test
    public void rangesWithAltBeaconAndTheAccelerometerAndReportsFixesNearThePhone() {
        Beacons.placePhone(context, 2217, 22171, 24, 22);
        RTLSBeaconLocationManager manager = manager(2217);
        manager.start();
        assertTrue(statuses.toString(), waitFor(() -> !fixes.isEmpty()));
        assertEquals(22171, fixes.get(0).getFloorId());
        assertEquals(24, fixes.get(0).getX(), 1.5);
        assertEquals(22, fixes.get(0).getY(), 1.5);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The manager itself is the accelerometer listener.
        assertTrue(shadowOf(sensors).hasListener(manager, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));

        // Ranging stops with stop(): no MOVE after STOP; after close() later cycles throw nothing.
        manager.stop();
        // Three seconds of looper time after stop leave STOP as the last status, so no MOVE
        // followed it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LocationStatus.STOP, statuses.get(statuses.size() - 1));
        int moves = fixes.size();
        // Starting again after stop produces new fixes.
        manager.start();
        assertTrue(waitFor(() -> fixes.size() > moves));
        manager.close();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LocationStatus.START, statuses.get(0));
        assertEquals(LocationStatus.CLOSE, statuses.get(statuses.size() - 1));
        // After close the manager is no longer registered for any sensor.
        assertFalse(shadowOf(sensors).hasListener(manager));
    }

    @Test
    public void aClearedSettingsMapTakesNewEntries() {
        StringValueMap settings = new StringValueMap();
        settings.add("min_rssi", new Value(-75));
        // After clear, adding under the same key must give the new value -80, not the old -75.
        settings.clear();
        settings.add("min_rssi", new Value(-80));
        assertEquals(-80, settings.get("min_rssi").getInt());
    }

    @Test
    public void anEmptyListIsAnError() {
        // Map 2218 has an empty beacon list.
        manager(2218).start();
        assertTrue(waitFor(() -> statuses.contains(LocationStatus.ERROR)));
    }
}
