/*
 * Wraps a native 2D point with x and y accessors. Beacon.Position and LocationInfo.getPosition
 * hand out non-owning Points, while the public constructors create owned ones.
 */
package com.obrilio.rtls.beacon;

public class Point {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * With cMemoryOwn false, delete() and finalize() only drop the address and leave the native
   * point alone.
   */
  protected Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Point obj) {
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
        rtls_beaconJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Point() {
    this(rtls_beaconJNI.new_Point__SWIG_0(), true);
  }

  public Point(double x, double y) {
    this(rtls_beaconJNI.new_Point__SWIG_1(x, y), true);
  }

  /**
   * Builds a new owned point from another point's address, and a null point passes 0.
   */
  public Point(Point point) {
    this(rtls_beaconJNI.new_Point__SWIG_2(Point.getCPtr(point), point), true);
  }

  public double X() {
    return rtls_beaconJNI.Point_X(swigCPtr, this);
  }

  public double Y() {
    return rtls_beaconJNI.Point_Y(swigCPtr, this);
  }

  public void SetX(double x) {
    rtls_beaconJNI.Point_SetX(swigCPtr, this, x);
  }

  public void SetY(double y) {
    rtls_beaconJNI.Point_SetY(swigCPtr, this, y);
  }

}
