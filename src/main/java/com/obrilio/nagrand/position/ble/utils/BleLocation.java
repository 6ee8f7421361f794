package com.obrilio.nagrand.position.ble.utils;

/**
 * The location a BeaconPositioningManager reports.
 */
public class BleLocation extends com.obrilio.nagrand.position.Location {
	public BleLocation() {
		super();
	}
}
