/*
 * Wraps a native orientation sample of azimuth, pitch, roll and a timestamp, which
 * LocationAlgorithm.PushSignalPair hands over by address.
 */
package com.obrilio.rtls.beacon;

public class OrientationSignalPair {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OrientationSignalPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OrientationSignalPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only if this wrapper owns it, then zeroes the address so that a second
   * call, including from finalize(), does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_OrientationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public OrientationSignalPair(double azimuth, double pitch, double roll, long timestamp) {
    this(rtls_beaconJNI.new_OrientationSignalPair(azimuth, pitch, roll, timestamp), true);
  }

}
