package com.obrilio.nagrand.position.ble;

/**
 * The beacons a BeaconManager ranges: a proximity UUID and, when set, a major and a minor.
 */
public class Region {
	private final String identifier;
	private final String proximityUUID;
	private final Integer major;
	private final Integer minor;

	public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	/** UUIDs are compared without dashes and case, as beacons and servers write them either way. */
	public boolean matches(Beacon beacon) {
		return MyBeacon.normalize(proximityUUID).equals(MyBeacon.normalize(beacon.getProximityUUID()))
				&& (major == null || major == beacon.getMajor())
				&& (minor == null || minor == beacon.getMinor());
	}
}
