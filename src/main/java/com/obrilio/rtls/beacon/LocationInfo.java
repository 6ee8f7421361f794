/*
 * Wraps a native record that pairs a Point position with a distance, exposed through get and set
 * accessors on its native fields.
 */
package com.obrilio.rtls.beacon;

public class LocationInfo {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected LocationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LocationInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_LocationInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The position is passed by address, so a null position passes 0.
   */
  public LocationInfo(Point position, double distance) {
    this(rtls_beaconJNI.new_LocationInfo(Point.getCPtr(position), position, distance), true);
  }

  public void setPosition(Point value) {
    rtls_beaconJNI.LocationInfo_position_set(swigCPtr, this, Point.getCPtr(value), value);
  }

  /**
   * Wraps the returned address with ownership false, so deleting or finalizing this Point never
   * frees native memory; an address of 0 gives null.
   */
  public Point getPosition() {
    long cPtr = rtls_beaconJNI.LocationInfo_position_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Point(cPtr, false);
  }

  public void setDistance(double value) {
    rtls_beaconJNI.LocationInfo_distance_set(swigCPtr, this, value);
  }

  public double getDistance() {
    return rtls_beaconJNI.LocationInfo_distance_get(swigCPtr, this);
  }

}
