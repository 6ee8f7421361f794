package com.obrilio.nagrand.position.ble;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A beacon of the map's beacon list: its identifiers, the floor (planar graph id) it hangs on and
 * its place in map coordinates.
 */
public class MyBeacon {
	/** Keys of one beacon in the beacon list. */
	public static final String UUID = "uuid", MAJOR = "major", MINOR = "minor", FLOOR = "floorId", X = "x", Y = "y";

	private final String uuid;
	private final int major;
	private final int minor;
	private final long floor;
	private final LocationPoint position;

	public MyBeacon(String uuid, int major, int minor, long floor, double x, double y) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.floor = floor;
		this.position = new LocationPoint(x, y);
	}

	public static ArrayList<MyBeacon> parseBluTollthVo(JSONArray array) throws JSONException {
		ArrayList<MyBeacon> beacons = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			beacons.add(new MyBeacon(o.getString(UUID), o.getInt(MAJOR), o.getInt(MINOR), o.getLong(FLOOR), o.getDouble(X), o.getDouble(Y)));
		}
		return beacons;
	}

	static String normalize(String uuid) {
		return uuid == null ? "" : uuid.replace("-", "").toLowerCase(Locale.US);
	}

	/** The key that a scanned beacon with the same identifiers has too. */
	public String key() {
		return key(uuid, major, minor);
	}

	public static String key(String uuid, int major, int minor) {
		return normalize(uuid) + ":" + major + ":" + minor;
	}

	public String getUUID() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public long getFloor() {
		return floor;
	}

	public LocationPoint getPosition() {
		return position;
	}
}
