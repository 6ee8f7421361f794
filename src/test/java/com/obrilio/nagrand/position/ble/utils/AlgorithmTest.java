/*
 * Checks Algorithm's positioning from RSSI. known() registers beacons at given positions, and
 * locate() feeds one scan and runs preprocessBeacons, after which the getters give x, y and floor.
 * Radii follow from RSSI against measured power -59, so an RSSI of -59 - d gives 10^(d/20) metres,
 * and each test picks RSSIs to set the circles.
 */
package com.obrilio.nagrand.position.ble.utils;

import com.obrilio.nagrand.position.ble.Beacon;
import com.obrilio.nagrand.position.ble.MyBeacon;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.SeparationSeparationIntersection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {
    private static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    private Algorithm algorithm;

    /**
     * Takes x,y pairs. Beacon i gets minor i+1, and the first three are on floor 1001, any more on
     * 1002. A new Algorithm is built each time, so data from an earlier call does not carry over.
     */
    private void known(double... xy) {
        MyBeacon[] beacons = new MyBeacon[xy.length / 2];
        for (int i = 0; i < beacons.length; i++) {
            beacons[i] = new MyBeacon(UUID, 1, i + 1, i < 3 ? 1001 : 1002, xy[2 * i], xy[2 * i + 1]);
        }
        algorithm = new Algorithm(RuntimeEnvironment.getApplication());
        algorithm.setAllBeacons(Arrays.asList(beacons));
    }

    /** RSSI per minor 1, 2, 3...; measured power -59, so -59 is 1 m and -69 is 3.16 m. */
    private void locate(int... rssi) {
        Beacon[] scan = new Beacon[rssi.length];
        for (int i = 0; i < rssi.length; i++) {
            // The scan UUID is lower-case while the known beacons use upper case, so the fixes
            // below require matching that ignores case.
            scan[i] = new Beacon(UUID.toLowerCase(), 1, i + 1, -59, rssi[i]);
        }
        algorithm.accumulateData(Arrays.asList(scan));
        algorithm.preprocessBeacons();
    }

    @Test
    public void picksTheStrategyThatFitsTheCircles() {
        // A's circle holds B's and C's, which cross: the crossing farther from A.
        known(10, 10, 12, 10, 10, 12);
        // Radii about 20, 3.16 and 3.16. The circles of B and C cross at (11 ± 2, 11 ± 2), which
        // gives (13,13) and (9,9), and (13,13) is the one farther from A at (10,10).
        locate(-85, -69, -69);
        assertEquals(13, algorithm.getPositionX(), 0.1);
        assertEquals(13, algorithm.getPositionY(), 0.1);
        assertEquals(1001, algorithm.getPositionFloor());

        // Three separate circles: the centres weighted by 1/r.
        known(10, 10, 30, 10, 10, 30);
        // Radii 1, 1 and 2 give weights 1, 1 and 0.5, summing to 2.5. x = (10 + 30 + 5)/2.5 = 18
        // and y = (10 + 10 + 15)/2.5 = 14.
        locate(-59, -59, -65);
        assertEquals(10 + 20 / 2.5, algorithm.getPositionX(), 0.1);
        assertEquals(10 + 20 * 0.5 / 2.5, algorithm.getPositionY(), 0.1);

        // B and C apart, mostly along x: the point of B's circle toward C, not NaN.
        LocationPoint near = new SeparationSeparationIntersection(new LocationPoint(5, 5, 1),
                new LocationPoint(0, 0, 1), new LocationPoint(10, 1, 2)).calculate();
        assertEquals(1, near.getX(), 0.01);
        assertEquals(0, near.getY(), 0.01);
    }

    @Test
    public void fewerBeaconsNearestFloorAndNoFix() {
        known(10, 10, 20, 10, 10, 20, 40, 40);
        // Beacon 4 at (40,40) is 1 m away and the others are about 11.2 m away. The fix lands on
        // beacon 4 and takes its floor 1002.
        locate(-80, -80, -80, -59);
        assertEquals(40, algorithm.getPositionX(), 0.01);
        assertEquals(1002, algorithm.getPositionFloor());

        // A beacon missing from the known list gives no fix, and the getters then return 0.
        algorithm.accumulateData(Collections.singletonList(new Beacon(UUID, 9, 9, -59, -60)));
        algorithm.preprocessBeacons();
        assertEquals(0, algorithm.getPositionX(), 0);
        assertEquals(0, algorithm.getPositionFloor());
    }
}
