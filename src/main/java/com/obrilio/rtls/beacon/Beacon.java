/*
 * Extends BaseBeacon with a floor id and a world position, and keeps its own address alongside the
 * base-class address obtained through Beacon_SWIGUpcast.
 */
package com.obrilio.rtls.beacon;

public class Beacon extends BaseBeacon {
	private transient long swigCPtr;

	protected Beacon(long cPtr, boolean cMemoryOwn) {
		super(rtls_beaconJNI.Beacon_SWIGUpcast(cPtr), cMemoryOwn);
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(Beacon obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the Beacon-level object first and clears swigCMemOwn, so the following super.delete()
	 * only zeroes the base address and does not free the same object again.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				rtls_beaconJNI.delete_Beacon(this.swigCPtr);
			}
			this.swigCPtr = 0;
		}
		super.delete();
	}

	public Beacon(String uuid, int major, int minor, long floor_id,
			double world_x, double world_y) {
		this(rtls_beaconJNI.new_Beacon(uuid, major, minor, floor_id, world_x,
				world_y), true);
	}

	public long FloorId() {
		return rtls_beaconJNI.Beacon_FloorId(this.swigCPtr, this);
	}

	public Point Position() {
		long cPtr = rtls_beaconJNI.Beacon_Position(this.swigCPtr, this);
		return cPtr == 0 ? null : new Point(cPtr, false);
	}
}
