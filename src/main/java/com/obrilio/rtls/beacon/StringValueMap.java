package com.obrilio.rtls.beacon;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings map mirrored in Java so clear() can free the Values that were added.
 */
public class StringValueMap {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  private Map<String, Value> maps;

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
   * Only this constructor creates maps; maps built from a native pointer keep it null.
   */
  public StringValueMap() {
    this(rtls_beaconJNI.new_StringValueMap(), true);
    
    maps = new HashMap<String,Value>();
  }
  
  /**
   * Keeps v in maps so it stays reachable until clear() deletes it.
   */
  public void add(String k, Value v) {
    rtls_beaconJNI.StringValueMap_add(swigCPtr, k, Value.getCPtr(v));
    
    maps.put(k,v);
  }

  /**
   * Each call wraps a new owning Value, which the caller must delete or leave to collection.
   */
  public Value get(String k) {
    return new Value(rtls_beaconJNI.StringValueMap_get(swigCPtr, k), true);
  }

  /**
   * Frees the native map first, then every added Value; afterwards the map is a new empty one.
   */
  public void clear() {
    delete();
    swigCPtr = rtls_beaconJNI.new_StringValueMap();
    swigCMemOwn = true;
    
    for (Map.Entry<String,Value> entry : maps.entrySet()){
      Value val = entry.getValue();
      val.delete();
    }
    maps.clear();
  }

}
