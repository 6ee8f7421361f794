/*
 * Runs BeaconLocationManager end to end under Robolectric against a local beacon-list server and
 * simulated beacons. Beacons.placePhone puts the phone at a floor position on a map, and the
 * manager, given a map id and list URL, reports status changes and MOVE fixes to a listener that
 * records them. waitFor pumps the main looper so callbacks queued there run, and tearDown stops
 * the simulated beacons after each test.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obrilio.nagrand.position.ble.BeaconLocationManager.LocationStatus;
import com.obrilio.nagrand.position.ble.utils.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.H5E219DFF.host.BeaconServer;
import io.dcloud.H5E219DFF.host.Beacons;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconLocationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<LocationStatus> statuses = new ArrayList<>();
    private final List<Location> fixes = new ArrayList<>();
    private BeaconServer server;

    @Before
    public void setUp() {
        // A fresh list server is started for each test.
        server = BeaconServer.start();
    }

    @After
    public void tearDown() {
        Beacons.stop();
    }

    /**
     * Polls done for up to 10 seconds of wall time. Each round advances the Robolectric main
     * looper by 100 ms and sleeps 10 ms so other threads can progress. It returns false on timeout
     * rather than failing, so callers wrap it in assertTrue. Other test classes import it
     * statically.
     */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    private BeaconLocationManager manager(long mapId, String url) {
        BeaconLocationManager manager = new BeaconLocationManager(context, mapId, "app-key", null, url);
        // Every status is recorded in order, but only MOVE adds a fix.
        manager.setOnLocationChangeListener((status, oldLocation, newLocation) -> {
            statuses.add(status);
            if (status == LocationStatus.MOVE) {
                fixes.add(newLocation);
            }
        });
        return manager;
    }

    @Test
    public void fetchesTheListRangesAndReportsFixesNearThePhone() {
        // Phone at (24,23) on floor 22171 of map 2217.
        Beacons.placePhone(context, 2217, 22171, 24, 23);
        BeaconLocationManager manager = manager(2217, server.listUrl());
        manager.start();
        // statuses.toString() is the failure message, so a timeout shows which statuses did
        // arrive.
        assertTrue(statuses.toString(), waitFor(() -> fixes.size() >= 2));
        Location fix = fixes.get(1);
        assertEquals(22171, fix.getFloorId());
        assertEquals(24, fix.getX(), 1.5);
        assertEquals(23, fix.getY(), 1.5);

        manager.stop();
        manager.close();
        assertEquals(Arrays.asList(LocationStatus.START, LocationStatus.MOVE), statuses.subList(0, 2));
        assertEquals(Arrays.asList(LocationStatus.STOP, LocationStatus.CLOSE), statuses.subList(statuses.size() - 2, statuses.size()));
        // After stop and close, five more seconds of looper time must add no fixes.
        int reported = fixes.size();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(reported, fixes.size());
    }

    @Test
    public void givenBeaconsSkipTheFetchAndTheFilterDropsBeacons() {
        Beacons.placePhone(context, 2217, 22172, 22, 22);
        // The URL points at a port with nothing behind it, so a fix is only possible from the
        // beacons set below.
        BeaconLocationManager manager = manager(2217, "http://127.0.0.1:9/none");
        manager.setBeaconContext(Arrays.asList(
                new MyBeacon(Beacons.BEACON_UUID.toLowerCase(), 10001, 5, 22172, 20, 20),
                new MyBeacon(Beacons.BEACON_UUID, 10001, 6, 22172, 26, 20),
                new MyBeacon(Beacons.BEACON_UUID, 10001, 7, 22172, 23, 26)));
        // A beacon the filter returns true for is dropped: minors 6 and 7 go, leaving minor 5
        // alone. That is why the fix is exactly its position (20,20). Minor 5's UUID is
        // lower-cased, so it still matches the phone's beacons despite the case difference.
        manager.setBeaconFilter(beacon -> beacon.getMinor() != 5);
        manager.start();
        assertTrue(waitFor(() -> !fixes.isEmpty()));
        assertEquals(22172, fixes.get(0).getFloorId());
        assertEquals(20, fixes.get(0).getX(), 0.01);
        assertEquals(20, fixes.get(0).getY(), 0.01);
    }

    @Test
    public void anEmptyOrUnreachableListIsAnError() {
        // The server's list for map 2218 gives no beacons, which must end in ERROR.
        manager(2218, server.listUrl()).start();
        assertTrue(waitFor(() -> statuses.contains(LocationStatus.ERROR)));
        statuses.clear();
        // An unreachable list URL also ends in ERROR, with START still reported first.
        manager(2217, "http://127.0.0.1:9/beacons").start();
        assertTrue(waitFor(() -> statuses.contains(LocationStatus.ERROR)));
        assertEquals(LocationStatus.START, statuses.get(0));
    }
}
