/*
 * Wraps a native location object so Java code can set its point and attributes and read them back.
 * Construction creates or adopts a native address, and `ptr` tracks it. The `reset` overloads pass
 * native addresses down and hand ownership of their arguments to the native side. The getters
 * return non-owning wrappers, and `destructor` releases the object and clears `ptr`.
 */
package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.Element;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.geos.Point;

public class Location extends com.obrilio.nagrand.core.Ref {
    
    /**
     * Typed attribute keys: "floor_id" and "scene_id" both read as Long.
     */
    public static final Param<Long> floorId = new Param<>("floor_id", Long.class);
    public static final Param<Long> sceneId = new Param<>("scene_id", Long.class);
    
    public static long getPtrAddress(Location object) {
        return object.ptr.getPtrAddress();
    }
    
    /**
     * Stays NULLPTR until a constructor replaces it, and goes back to NULLPTR after `destructor`.
     */
    private Ptr ptr = Ptr.NULLPTR;

    /**
     * Don't call this functions manually.
     * This function was used by native methods.
     *
     */
    public Location(long ptrAddress, boolean menOwn) {
        // The base class receives the upcast address, while `ptr` keeps the raw `ptrAddress`, so
        // the two can hold different addresses.
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }
    
    public Location() {
        // Creates a new native object through `new_LocationByCustom('0')` and passes true for
        // `menOwn`.
        this(new_LocationByCustom('0'), true);
    }

    /**
     * Reset location
     *
     * @param point    位置点
     * @param elements 属性
     */
    public void reset(Point point, Element elements) {
        // Addresses are read as arguments before `transferOwner` runs, so the native call sees
        // valid pointers.
        nResetBygGeometryElement(ptr.getPtrAddress(), Point.getPtrAddress(point), Element.getPtrAddress(elements));
        // point 和 element 交给底层释放
    	point.getPtr().transferOwner();
		elements.getPtr().transferOwner();
    }

    /**
     * Reset location
     *
     * @param elements 属性
     */
    public void reset(Element elements) {
        nResetByElement(ptr.getPtrAddress(), Element.getPtrAddress(elements));
        elements.getPtr().transferOwner();
    }

    /**
     * Checking whether the location information is valid
     *
     * @return true if the location is valid
     */
    public boolean checkLocation() {
        return nCheckLocation(ptr.getPtrAddress());
    }


    public Point getPoint() {
    	// Passes false for `menOwn`, so the returned wrapper does not own the native point; a new
    	// wrapper is made on each call.
    	return new Point(nGetPoint(ptr.getPtrAddress()), false);
    }

    public DataElement getProperties() {
    	return new DataElement(nGetProperties(ptr.getPtrAddress()), false);
    }
    
    @Override
    public int destructor() {
    	super.destructor();
    	// Runs after the base destructor, so any later `getPtrAddress` yields NULLPTR's address;
    	// the method always returns 0.
    	ptr.reset(Ptr.NULLPTR);
		return 0;
	}
    
    /* JNI */ private static native long upcast(long address);
    /* JNI */ private static native long new_LocationByCustom(char c);
    /* JNI */ private static native void nResetBygGeometryElement(long ptrAddress, long pointPtr, long elementPtr);
    /* JNI */ private static native void nResetByElement(long ptrAddress, long elementPtr);
    /* JNI */ private static native boolean nCheckLocation(long ptrAddress);
    /* JNI */ private static native long nGetPoint(long ptrAddress);
    /* JNI */ private static native long nGetProperties(long ptrAddress);

    
}
