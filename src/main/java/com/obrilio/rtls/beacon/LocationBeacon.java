/*
 * Extends BaseBeacon with a scan's rssi and distance, both of which can be read and set on the
 * native object, and LocationBeaconVector collects these for LocationAlgorithm.Location. Like
 * Beacon, it keeps its own address while the base class holds the upcast one.
 */
package com.obrilio.rtls.beacon;

public class LocationBeacon extends BaseBeacon {
  private transient long swigCPtr;

  protected LocationBeacon(long cPtr, boolean cMemoryOwn) {
    super(rtls_beaconJNI.LocationBeacon_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LocationBeacon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the LocationBeacon object and clears swigCMemOwn before super.delete(), which therefore
   * only zeroes the base address instead of freeing the object a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_LocationBeacon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public LocationBeacon(String uuid, int major_value, int minor_value, int rssi, double distance) {
    this(rtls_beaconJNI.new_LocationBeacon__SWIG_0(uuid, major_value, minor_value, rssi, distance), true);
  }

  public LocationBeacon(LocationBeacon beacon) {
    this(rtls_beaconJNI.new_LocationBeacon__SWIG_1(LocationBeacon.getCPtr(beacon), beacon), true);
  }

  public int Rssi() {
    return rtls_beaconJNI.LocationBeacon_Rssi(swigCPtr, this);
  }

  public void SetRssi(int rssi) {
    rtls_beaconJNI.LocationBeacon_SetRssi(swigCPtr, this, rssi);
  }

  public double Distance() {
    return rtls_beaconJNI.LocationBeacon_Distance(swigCPtr, this);
  }

  public void SetDistance(double distance) {
    rtls_beaconJNI.LocationBeacon_SetDistance(swigCPtr, this, distance);
  }

}
