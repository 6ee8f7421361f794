/*
 * Wraps a native address in a Ptr; destructor does nothing and returns 0.
 */
package com.obrilio.nagrand.view.util;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class Vector3d implements CPPObject {
   Ptr ptr;

   public Vector3d(long ptr_address, boolean ownership) {
      this.ptr = PtrProvider.getInstance().createPtr(ptr_address, ownership, this);
   }

   @Override
   public Ptr getPtr() {
      // Never returns null; an unset ptr is reported as NULLPTR.
      return ptr == null ? Ptr.NULLPTR : ptr;
   }

   @Override
   public int destructor() {
      return 0;
   }
}
