/*
 * Java handle to a native coordinate-offset object built from a FeatureCollection; every method
 * passes the stored native address to a static native function.
 */
package com.obrilio.nagrand.view.util;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;

public class CoordinateOffset extends Ref {
   private Ptr ptr = Ptr.NULLPTR;

   public static long getPtrAddress(CoordinateOffset object) {
      return object.ptr.getPtrAddress();
   }

   public CoordinateOffset(long ptrAddress, boolean menOwn) {
      // The base class receives the upcast address while ptr keeps the address as given, so native
      // calls here use the original one.
      super(CoordinateOffset.upcast(ptrAddress), menOwn);
      this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
   }

   public CoordinateOffset(FeatureCollection featureCollection) {
      // nNew builds the native object from the collection's address, and true makes this handle
      // own it.
      this(CoordinateOffset.nNew(FeatureCollection.getPtrAddress(featureCollection)), true);
   }

   public void setHeightOffset(double heightOffset) {
      CoordinateOffset.nSetHeightOffset(this.ptr.getPtrAddress(), heightOffset);
   }

   public Coordinate getCenter() {
      return CoordinateOffset.nGetCenter(this.ptr.getPtrAddress());
   }

   @Override
   public int destructor() {
      super.destructor();
      // After this, ptr holds NULLPTR, so any later call passes that pointer's address to native
      // code.
      this.ptr.reset(Ptr.NULLPTR);

      return 0;
   }

   private static native long upcast(long ptr_address);

   private static native long nNew(long featureCollection_ptr_address);

   private static native void nSetHeightOffset(long ptr_address, double heightOffset);

   private static native Coordinate nGetCenter(long ptr_address);
}
