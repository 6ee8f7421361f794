/*
 * Typed vector of LocationBeacon elements using type code 2, from which LocationAlgorithm.Location
 * reads one scan.
 */
package com.obrilio.rtls.beacon;

public class LocationBeaconVector extends Vector<LocationBeacon> {

	public LocationBeaconVector() {
		super(2);
	}

	@Override
	protected LocationBeacon newT(long ptr, boolean own) {
		return new LocationBeacon(ptr, own);
	}

	@Override
	protected long cast(LocationBeacon t) {
		return LocationBeacon.getCPtr(t);
	}

	@Override
	protected void delete(LocationBeacon t) {
		t.delete();
	}
}
