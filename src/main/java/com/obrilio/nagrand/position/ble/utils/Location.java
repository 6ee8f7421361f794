package com.obrilio.nagrand.position.ble.utils;

/**
 * A position fix in map coordinates on a floor (planar graph id).
 */
public class Location {
	private final double x;
	private final double y;
	private final long floorId;

	public Location(double x, double y, long floorId) {
		this.x = x;
		this.y = y;
		this.floorId = floorId;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public long getFloorId() {
		return floorId;
	}
}
