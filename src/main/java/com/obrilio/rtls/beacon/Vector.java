/*
 * Base class for typed native vectors, in which the int type chosen by each subclass selects the
 * element kind on every native call. Subclasses convert between element wrappers and addresses and
 * say how an element is freed.
 */
package com.obrilio.rtls.beacon;

import java.util.ArrayList;
import java.util.List;

public abstract class Vector<T> {

  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  private int type;
  /**
   * Holds every added element so its wrapper stays reachable until clear() deletes it.
   */
  private List<T> cells;

  /**
   * Leaves type at 0 and cells null, because only Vector(int) sets both.
   */
  protected Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Vector obj) {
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
        rtls_beaconJNI.delete_Vector(swigCPtr, this.type);
      }
      swigCPtr = 0;
    }
  }

  public int getSize() {
    return rtls_beaconJNI.Vector_getSize(swigCPtr, this.type);
  }

  public Vector(int type) {
    this(rtls_beaconJNI.new_Vector(type), true);
    
    this.type = type;
    cells = new ArrayList<T>();
  }

  /**
   * Returns a non-owning wrapper, so deleting it frees nothing and leaves the element in the
   * vector.
   */
  public T get(int index) {
    return newT(rtls_beaconJNI.Vector_get(swigCPtr, index, type), false);
  }

  public void add(T t) {
    rtls_beaconJNI.Vector_add(this.swigCPtr, cast(t), this.type);
    cells.add(t);
  }

  public void clear() {
    rtls_beaconJNI.Vector_clear(this.swigCPtr, this.type);
    
    for (T t : cells){
      delete(t);
    }
    
    cells.clear();
  }

  // Wraps a native element pointer in its Java class.
  protected abstract T newT(long ptr, boolean own);
  

  protected abstract long cast(T t);
  
  protected abstract void delete(T t);
}
