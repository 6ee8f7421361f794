/*
 * Wraps a native beacon identified by a uuid and major and minor values, and each getter reads
 * from the native object through rtls_beaconJNI, passing both the address and this wrapper.
 */
package com.obrilio.rtls.beacon;

public class BaseBeacon {
  protected transient boolean swigCMemOwn;
  /**
   * Address of the native object, which is 0 after delete(); getCPtr also returns 0 for a null
   * wrapper.
   */
  private transient long swigCPtr;

  protected BaseBeacon(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BaseBeacon obj) {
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
        rtls_beaconJNI.delete_BaseBeacon(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BaseBeacon(String uuid, int major_value, int minor_value) {
    this(rtls_beaconJNI.new_BaseBeacon(uuid, major_value, minor_value), true);
  }

  public long Key() {
    return rtls_beaconJNI.BaseBeacon_Key(swigCPtr, this);
  }

  public String Uuid() {
    return rtls_beaconJNI.BaseBeacon_Uuid(swigCPtr, this);
  }

  public int Major() {
    return rtls_beaconJNI.BaseBeacon_Major(swigCPtr, this);
  }

  public int Minor() {
    return rtls_beaconJNI.BaseBeacon_Minor(swigCPtr, this);
  }

}
