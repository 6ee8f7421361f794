/*
 * Wraps a native basic element built from a single int, boolean, long, float, double or string,
 * below Element in the hierarchy. The native factories return the derived address. The constructor
 * hands the upcast base address to Element and keeps the derived address in its own Ptr.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class BasicElement extends Element {

	public static long getPtrAddress(BasicElement object){
		return object.ptr.getPtrAddress();
	}

	private Ptr ptr = Ptr.NULLPTR;
	
	protected BasicElement(long ptrBase, boolean menOwn) {
		// Element must see the base-class address, so the native upcast converts the derived
		// address before the superclass constructor runs.
		super(upcast(ptrBase), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptrBase, menOwn, this);
	}

	public BasicElement(int value) {
		this(nNewByInt(value), true);
	}

	public BasicElement(boolean value) {
		this(nNewByBoolean(value), true);
	}
	
	public BasicElement(long value) {
		this(nNewByLong(value), true);
	}

	public BasicElement(float value) {
		this(nNewByFloat(value), true);
	}

	public BasicElement(double value) {
		this(nNewByDouble(value), true);
	}
	
	public BasicElement(String value) {
		this(nNewByString(value), true);
	}

	@Override
	public int destructor() {
		// Superclass teardown runs first, then this class's own handle is cleared.
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	private static native long nNewByInt(int value);

	private static native long nNewByLong(long value);

	private static native long nNewByFloat(float value);

	private static native long nNewByDouble(double value);

	private static native long nNewByString(String value);

	private static native long nNewByBoolean(boolean value);

	private static native long nNewByValue(long ptrBase);

	private static native long upcast(long ptrBase);

}
