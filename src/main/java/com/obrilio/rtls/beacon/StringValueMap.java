package com.obrilio.rtls.beacon;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings map mirrored in Java so clear() can free the Values that were added.
 */
public class StringValueMap {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  private Map<String, Value> values;

  protected StringValueMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringValueMap obj) {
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
        rtls_beaconJNI.delete_StringValueMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Only this constructor creates values; maps built from a native pointer keep it null.
   */
  public StringValueMap() {
    this(rtls_beaconJNI.new_StringValueMap(), true);
    
    values = new HashMap<String,Value>();
  }
  
  /**
   * Keeps value in values so it stays reachable until clear() deletes it.
   */
  public void add(String key, Value value) {
    rtls_beaconJNI.StringValueMap_add(swigCPtr, key, Value.getCPtr(value));
    
    values.put(key,value);
  }

  /**
   * Each call wraps a new owning Value, which the caller must delete or leave to collection.
   */
  public Value get(String key) {
    return new Value(rtls_beaconJNI.StringValueMap_get(swigCPtr, key), true);
  }

  /**
   * Frees the native map first, then every added Value; afterwards the map is a new empty one.
   */
  public void clear() {
    delete();
    swigCPtr = rtls_beaconJNI.new_StringValueMap();
    swigCMemOwn = true;
    
    for (Map.Entry<String,Value> entry : values.entrySet()){
      Value val = entry.getValue();
      val.delete();
    }
    values.clear();
  }

}
