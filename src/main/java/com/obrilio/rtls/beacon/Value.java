/*
 * Wraps a native value built from an int, String, long, float, double or boolean. StringValueMap
 * stores these values, and the typed getters read them back through rtls_beaconJNI.
 */
package com.obrilio.rtls.beacon;

public class Value {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Value(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Public so that StringValueMap can pass a value's address, and returns 0 for null.
   */
  public static long getCPtr(Value obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees only when owned and then zeroes the address; StringValueMap.clear() calls this on each
   * value it holds.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_Value(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Value(int v) {
    this(rtls_beaconJNI.new_Value_int(v), true);
  }

  public Value(String v) {
    this(rtls_beaconJNI.new_Value_string(v), true);
  }

  public Value(long v) {
    this(rtls_beaconJNI.new_Value_long(v), true);
  }

  public Value(float v) {
    this(rtls_beaconJNI.new_Value_float(v), true);
  }

  public Value(double v) {
    this(rtls_beaconJNI.new_Value_double(v), true);
  }

  public Value(boolean v) {
    this(rtls_beaconJNI.new_Value_boolean(v), true);
  }

  /**
   * The getters pass only the address, and this Java code does not check that the getter matches
   * the type the value was built from.
   */
  public int getInt() {
    return rtls_beaconJNI.Value_getInt(swigCPtr);
  }

  public String getString() {
    return rtls_beaconJNI.Value_getString(swigCPtr);
  }

  public long getLong() {
    return rtls_beaconJNI.Value_getLong(swigCPtr);
  }

  public float getFloat() {
    return rtls_beaconJNI.Value_getFloat(swigCPtr);
  }

  public double getDouble() {
    return rtls_beaconJNI.Value_getDouble(swigCPtr);
  }

  public boolean getBoolean() {
    return rtls_beaconJNI.Value_getBoolean(swigCPtr);
  }

}
