/*
 * Drives the native location algorithm, which a StringValueMap configures at construction.
 * Initialize loads the known beacons from a BeaconVector, and Location turns a vector of scanned
 * beacons into a result map. The PushSignalPair overloads feed it orientation samples or vectors
 * of acceleration samples.
 */
package com.obrilio.rtls.beacon;

public class LocationAlgorithm {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected LocationAlgorithm(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LocationAlgorithm obj) {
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
        rtls_beaconJNI.delete_LocationAlgorithm(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LocationAlgorithm(StringValueMap config) {
    // A null config passes address 0 to the native constructor.
    this(rtls_beaconJNI.new_LocationAlgorithm(StringValueMap.getCPtr(config)), true);
  }

  public void Initialize(BeaconVector initial_graph) {
    rtls_beaconJNI.LocationAlgorithm_Initialize(swigCPtr, BeaconVector.getCPtr(initial_graph));
  }

  public StringValueMap Location(LocationBeaconVector scanning_graph) {
    // The caller gets an owning wrapper, so deleting or finalizing the returned map frees the
    // native result.
    return new StringValueMap(rtls_beaconJNI.LocationAlgorithm_Location(swigCPtr, LocationBeaconVector.getCPtr(scanning_graph)), true);
  }

  public void PushSignalPair(OrientationSignalPair pair){
    rtls_beaconJNI.LocationAlgorithm_PushSignalPairbyO(swigCPtr, OrientationSignalPair.getCPtr(pair));
  }
  
  public void PushSignalPair(AccelerationSignalPairVector vector){
    rtls_beaconJNI.LocationAlgorithm_PushSignalPairbyAV(swigCPtr, AccelerationSignalPairVector.getCPtr(vector));
  }

}
