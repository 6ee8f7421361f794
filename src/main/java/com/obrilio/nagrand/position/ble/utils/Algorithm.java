/*
 * Turns ranged beacons into a position. accumulateData queues the RSSI of each beacon in the map's
 * list; preprocessBeacons turns the beacons heard since its last call into circles around their
 * mapped positions, keeps the three nearest on the nearest beacon's floor and solves them into the
 * position fields read by the getters. The two calls share the queue, power and heard maps, so a
 * scan counts only if accumulateData runs before preprocessBeacons, which empties heard each time.
 */
package com.obrilio.nagrand.position.ble.utils;

import android.content.Context;

import com.obrilio.nagrand.position.ble.Beacon;
import com.obrilio.nagrand.position.ble.MyBeacon;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.ContainmentContainmentContainment;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.ContainmentContainmentIntersection;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.ContainmentContainmentSeparation;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.IntersectionIntersection;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.IntersectionIntersectionIntersection;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.SeparationSeparationIntersection;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.SeparationSeparationSeparation;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.TriPointsStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Locates from ranged beacons: keeps the last RSSI values of each known beacon, turns their mean
 * into a distance (log-distance model from the beacon's measured power) and places the fix from
 * the three nearest beacons' circles with the tri-point strategy that fits them. A position of 0
 * means no fix.
 */
public class Algorithm {
	/** Path-loss exponent of free space. */
	private static final double PATH_LOSS = 2.0;

	private final Context context;
	private String packageName;
	/**
	 * The full int range as defaults keeps every sample in meanRssi's filtered average.
	 */
	private int maxDeviation = Integer.MAX_VALUE;
	private int minDeviation = Integer.MIN_VALUE;
	private int queueNO = 20;
	private final Map<String, MyBeacon> allBeacons = new HashMap<>();
	/**
	 * Per beacon key, the newest RSSI values, oldest first, at most queueNO of them; these outlive
	 * preprocessBeacons, so a mean spans several scans.
	 */
	private final Map<String, LinkedList<Integer>> rssiQueues = new HashMap<>();
	/**
	 * The latest measured power each beacon advertised, the reference for its distance.
	 */
	private final Map<String, Integer> measuredPowers = new HashMap<>();
	/**
	 * Keys heard since the last preprocessBeacons; only these become circles.
	 */
	private final Set<String> heard = new HashSet<>();
	private double positionX;
	private double positionY;
	private long positionFloor;

	public Algorithm(Context context) {
		this.context = context;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/** Samples further than these from their queue's mean are left out of the average. */
	public void setLimit(int maxDeviation, int minDeviation) {
		this.maxDeviation = maxDeviation;
		this.minDeviation = minDeviation;
	}

	/** How many RSSI values are kept per beacon. */
	public void setQueueNO(int queueNO) {
		this.queueNO = queueNO;
	}

	public void setAllBeacons(List<MyBeacon> beacons) {
		allBeacons.clear();
		for (MyBeacon beacon : beacons) {
			allBeacons.put(beacon.key(), beacon);
		}
	}

	/** Queues one scan's RSSI values of the known beacons. */
	public void accumulateData(List<Beacon> beacons) {
		for (Beacon beacon : beacons) {
			String key = MyBeacon.key(beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor());
			// Beacons missing from the map's list have no position, so they are skipped.
			if (!allBeacons.containsKey(key)) {
				continue;
			}
			LinkedList<Integer> queue = rssiQueues.get(key);
			if (queue == null) {
				queue = new LinkedList<>();
				rssiQueues.put(key, queue);
			}
			queue.add(beacon.getRssi());
			// Trimming from the front keeps the newest readings: with queueNO 3, adding -75 to
			// -70,-72,-68 drops -70.
			while (queue.size() > queueNO) {
				queue.removeFirst();
			}
			measuredPowers.put(key, beacon.getMeasuredPower());
			heard.add(key);
		}
	}

	/** Computes the position from the beacons heard since the last call. */
	public void preprocessBeacons() {
		final List<LocationPoint> circles = new ArrayList<>();
		final Map<LocationPoint, Long> floors = new HashMap<>();
		for (String key : heard) {
			MyBeacon beacon = allBeacons.get(key);
			// Log-distance model with exponent 2: power -59 and mean RSSI -69 give 10^(10/20),
			// about 3.16.
			double distance = Math.pow(10, (measuredPowers.get(key) - meanRssi(rssiQueues.get(key))) / (10 * PATH_LOSS));
			LocationPoint circle = new LocationPoint(beacon.getPosition().getX(), beacon.getPosition().getY(), distance);
			circles.add(circle);
			// LocationPoint keeps identity equality, so each circle finds its own floor even when
			// two share a position.
			floors.put(circle, beacon.getFloor());
		}
		heard.clear();
		// Reset before the empty check, so a scan with no known beacons leaves 0, 0 on floor 0,
		// the no-fix value.
		positionX = positionY = positionFloor = 0;
		if (circles.isEmpty()) {
			return;
		}
		Collections.sort(circles, new Comparator<LocationPoint>() {
			@Override
			public int compare(LocationPoint a, LocationPoint b) {
				return Double.compare(a.getDistance(), b.getDistance());
			}
		});
		// The nearest beacon picks the floor; beacons on other floors are skipped even when nearer
		// than this floor's third.
		long floor = floors.get(circles.get(0));
		List<LocationPoint> nearest = new ArrayList<>();
		for (LocationPoint circle : circles) {
			if (floors.get(circle) == floor && nearest.size() < 3) {
				nearest.add(circle);
			}
		}
		LocationPoint point;
		// nearest always holds the first circle, so the last branch handles exactly one.
		if (nearest.size() == 3) {
			point = strategy(nearest.get(0), nearest.get(1), nearest.get(2)).calculate();
		} else if (nearest.size() == 2) {
			LocationPoint a = nearest.get(0), b = nearest.get(1);
			// Distances 2 and 6 give weight 0.25, placing the fix a quarter of the way from a
			// toward b, nearer the closer beacon.
			double weight = a.getDistance() / (a.getDistance() + b.getDistance());
			point = new LocationPoint(a.getX() + (b.getX() - a.getX()) * weight, a.getY() + (b.getY() - a.getY()) * weight);
		} else {
			point = nearest.get(0);
		}
		positionX = point.getX();
		positionY = point.getY();
		positionFloor = floor;
	}

	private double meanRssi(List<Integer> queue) {
		double mean = 0;
		for (int rssi : queue) {
			mean += rssi;
		}
		mean /= queue.size();
		double sum = 0;
		int count = 0;
		for (int rssi : queue) {
			// Samples whose offset from the plain mean lies outside minDeviation..maxDeviation are
			// left out; if all are, the plain mean is returned.
			if (rssi - mean <= maxDeviation && rssi - mean >= minDeviation) {
				sum += rssi;
				count++;
			}
		}
		return count == 0 ? mean : sum / count;
	}

	/**
	 * The strategy named after the relations (Containment, Intersection, Separation) of the pairs
	 * A-B, A-C, B-C, with each circle tried as A; the weighted centres where none fits.
	 */
	static TriPointsStrategy strategy(LocationPoint p0, LocationPoint p1, LocationPoint p2) {
		// Each circle takes the A role once, the other two keeping their given order as B and C.
		LocationPoint[][] orders = {{p0, p1, p2}, {p1, p0, p2}, {p2, p0, p1}};
		for (LocationPoint[] o : orders) {
			LocationPoint a = o[0], b = o[1], c = o[2];
			// Three letters for A-B, A-C, B-C: A apart from both while B and C cross gives "SSI";
			// a combination with no case moves on to the next order.
			switch ("" + relation(a, b) + relation(a, c) + relation(b, c)) {
				case "CCC": return new ContainmentContainmentContainment(a, b, c);
				case "CCI": return new ContainmentContainmentIntersection(a, b, c);
				case "CCS": return new ContainmentContainmentSeparation(a, b, c);
				case "SSI": return new SeparationSeparationIntersection(a, b, c);
				case "III": return new IntersectionIntersectionIntersection(a, b, c);
				case "IIC":
				case "IIS": return new IntersectionIntersection(a, b, c);
				case "SSS": return new SeparationSeparationSeparation(a, b, c);
				default:
			}
		}
		return new SeparationSeparationSeparation(p0, p1, p2);
	}

	private static char relation(LocationPoint a, LocationPoint b) {
		double d = Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
		if (d < Math.abs(a.getDistance() - b.getDistance())) {
			return 'C';
		}
		return d > a.getDistance() + b.getDistance() ? 'S' : 'I';
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	public long getPositionFloor() {
		return positionFloor;
	}
}
