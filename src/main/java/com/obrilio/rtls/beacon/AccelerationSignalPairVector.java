/*
 * Typed vector of AccelerationSignalPair elements that passes type code 3 to every native vector
 * call and supplies how elements are wrapped, turned into addresses and freed.
 */
package com.obrilio.rtls.beacon;

public class AccelerationSignalPairVector extends Vector<AccelerationSignalPair> {

	public AccelerationSignalPairVector() {
		super(3);
	}

	@Override
	protected AccelerationSignalPair newT(long ptr, boolean own) {
		return new AccelerationSignalPair(ptr, own);
	}

	@Override
	protected long cast(AccelerationSignalPair t) {
		return AccelerationSignalPair.getCPtr(t);
	}

	@Override
	protected void delete(AccelerationSignalPair t) {
		t.delete();
	}

}
