/*
 * Typed vector of Beacon elements using type code 1, which LocationAlgorithm.Initialize takes as
 * the initial set of beacons.
 */
package com.obrilio.rtls.beacon;

public class BeaconVector extends Vector<Beacon> {

	public BeaconVector() {
		super(1);
	}

	@Override
	protected Beacon newT(long ptr, boolean own) {
		return new Beacon(ptr, own);
	}

	@Override
	protected long cast(Beacon t) {
		return Beacon.getCPtr(t);
	}

	@Override
	protected void delete(Beacon t) {
		t.delete();
	}

}
