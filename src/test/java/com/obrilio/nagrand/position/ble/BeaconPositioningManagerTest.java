/*
 * Tests BeaconPositioningManager, which reports fixes as Location features through the
 * PositioningManager listener and also posts them to the list server. The listener flattens each
 * MOVE fix into x, y and floor id. The tests reuse the simulated beacons, the list server and the
 * waitFor helper of the BeaconLocationManager tests.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H5E219DFF.host.BeaconServer;
import io.dcloud.H5E219DFF.host.Beacons;
import io.dcloud.H5E219DFF.host.SpeedTestServer;

import static com.obrilio.nagrand.position.ble.BeaconLocationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeaconPositioningManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<LocationStatus> statuses = new ArrayList<>();
    private final List<double[]> fixes = new ArrayList<>();
    /**
     * Started for each test instance, since JUnit creates one instance per test method.
     */
    private final BeaconServer server = BeaconServer.start();

    @After
    public void tearDown() {
        Beacons.stop();
    }

    private BeaconPositioningManager manager(long mapId) {
        BeaconPositioningManager manager = new BeaconPositioningManager(context, mapId, "app-key", null, server.listUrl());
        manager.setOnLocationChangeListener((status, oldLocation, newLocation) -> {
            statuses.add(status);
            if (status == LocationStatus.MOVE) {
                Coordinate point = newLocation.getPoint().getCoordinate();
                // x and y come from the feature's point geometry and the floor id from its
                // properties.
                fixes.add(new double[]{point.getX(), point.getY(), Location.floorId.get(newLocation.getProperties())});
            }
        });
        return manager;
    }

    @Test
    public void reportsFixesOnTheirFloorAndPostsThem() throws Exception {
        // Cleared first so the post read below comes from this test.
        server.posted().clear();
        Beacons.placePhone(context, 2217, 22172, 22, 23);
        BeaconPositioningManager manager = manager(2217);
        manager.start();
        // Waits for two fixes and at least one post before checking both.
        assertTrue(statuses.toString(), waitFor(() -> fixes.size() >= 2 && !server.posted().isEmpty()));
        assertEquals(22, fixes.get(1)[0], 1.5);
        assertEquals(23, fixes.get(1)[1], 1.5);
        assertEquals(22172, fixes.get(1)[2], 0);
        JSONObject posted = server.posted().get(0);
        // The post carries the app key given to the constructor, the fix's floor and the first
        // fix's x.
        assertEquals("app-key", posted.getString("appKey"));
        assertEquals(22172, posted.getLong("floor_id"));
        assertEquals(fixes.get(0)[0], posted.getDouble("x"), 1e-9);

        manager.stop();
        manager.close();
        // START comes first, and STOP then CLOSE come last.
        assertEquals(LocationStatus.START, statuses.get(0));
        assertEquals(LocationStatus.CLOSE, statuses.get(statuses.size() - 1));
        assertEquals(LocationStatus.STOP, statuses.get(statuses.size() - 2));
    }

    @Test
    public void aFilterDropsFixesAndAnEmptyListIsAnError() {
        Beacons.placePhone(context, 2217, 22171, 22, 23);
        BeaconPositioningManager manager = manager(2217);
        List<BleLocation> seen = new ArrayList<>();
        // seen.add returns true for each fix, and a true result drops the fix. Fixes keep arriving
        // at the filter while none reach the listener.
        manager.setFilter((oldLocation, newLocation) -> seen.add((BleLocation) newLocation));
        manager.start();
        assertTrue(waitFor(() -> seen.size() >= 2));
        assertTrue(fixes.isEmpty());

        // A list whose records are no beacons (the speed test's server list) is an error.
        SpeedTestServer speed = SpeedTestServer.start();
        // The speed test server's list has no beacon records, which must still end in ERROR.
        BeaconPositioningManager noBeacons = new BeaconPositioningManager(context, 2217, "app-key", null, speed.listUrl());
        noBeacons.setOnLocationChangeListener((status, oldLocation, newLocation) -> statuses.add(status));
        noBeacons.start();
        assertTrue(waitFor(() -> statuses.contains(LocationStatus.ERROR)));
        speed.stop();
        statuses.clear();
        // Map 2218 has no beacons on the list server.
        manager(2218).start();
        assertTrue(waitFor(() -> statuses.contains(LocationStatus.ERROR)));
    }
}
