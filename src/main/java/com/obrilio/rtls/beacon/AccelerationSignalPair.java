/*
 * Wraps a native acceleration sample of x, y, z and a stamp, which AccelerationSignalPairVector
 * collects for LocationAlgorithm.PushSignalPair.
 */
package com.obrilio.rtls.beacon;

public class AccelerationSignalPair {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AccelerationSignalPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccelerationSignalPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only when this wrapper owns it, then zeroes the address so repeated calls
   * and finalize() do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_AccelerationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccelerationSignalPair(double x, double y, double z, long stamp) {
    this(rtls_beaconJNI.new_AccelerationSignalPair(x, y, z, stamp), true);
  }

}
