/*
 * Wraps one native value (int, long, float, double, string or boolean) behind a Ptr handle
 * obtained from PtrProvider. Each public constructor asks a native factory for a new value and
 * registers the returned address as owned. Getters pass the stored address to the matching native
 * reader, and getType maps the native type code onto ValueType. destructor frees the native value
 * and then resets the handle, while finalize releases the handle only when it owns the address.
 */
package com.obrilio.nagrand.core;

public class Value implements CPPObject {

	/**
	 * Static accessor for the raw native address held by the given wrapper's handle.
	 */
	public static long getPtrAddress(Value object){
		return object.ptr.getPtrAddress();
	}

	private Ptr ptr;
	
	protected Value(long ptr, boolean menOwn) {
		this.ptr = PtrProvider.getInstance().createPtr(ptr, menOwn, this);
	}

	public Value(int value) {
		this(new_int(value), true);
	}

	public Value(long value) {
		// Negative values pass false as the second factory argument and zero or positive ones pass
		// true; for example, -5 takes the false branch and 5 takes the true branch.
		this(value < 0 ? new_long(value, false) : new_long(value, true), true);
	}

	public Value(float value) {
		this(new_float(value), true);
	}

	public Value(double value) {
		this(new_double(value), true);
	}
	
	public Value(String value) {
		this(new_string(value), true);
	}
	
	public Value(boolean value) {
		this(new_boolean(value), true);
	}
	
	public int getInt() {
		return nGetInt(this.ptr.getPtrAddress());
	}
	
	public long getLong() {
		return nGetLong(this.ptr.getPtrAddress());
	}
	
	public float getFloat() {
		return nGetFloat(this.ptr.getPtrAddress());
	}
	
	public double getDouble() {
		return nGetDouble(this.ptr.getPtrAddress());
	}
	
	public String getString() {
		return nGetString(this.ptr.getPtrAddress());
	}
	
	public boolean getBoolean() {
		return nGetBoolean(this.ptr.getPtrAddress());
	}
	
	public ValueType getType() {
		return ValueType.getState(nGetType(this.ptr.getPtrAddress()));
	}
	
	@Override
	public Ptr getPtr() {
		// Falls back to Ptr.NULLPTR when no handle was stored, so callers get a non-null Ptr.
		return this.ptr == null ? Ptr.NULLPTR : this.ptr ;
	}
	
	@Override
	public int destructor() {
		// The native value is deleted before the handle is reset, because the address is gone once
		// the handle holds NULLPTR.
		Value.delete(this.getPtr().getPtrAddress());
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if( this.ptr.isOwner() ){
			this.getPtr().release();
		}
	}
	
	private static native long new_int(int value);
	private static native long new_long(long value, boolean menOwn);
	private static native long new_float(float value);
	private static native long new_double(double value);
	private static native long new_string(String value);
	private static native long new_boolean(boolean value);
	private static native int nGetInt(long ptr);
	private static native long nGetLong(long ptr);
	private static native float nGetFloat(long ptr);
	private static native double nGetDouble(long ptr);
	private static native String nGetString(long ptr);
	private static native boolean nGetBoolean(long ptr);
	private static native void delete(long ptr);
	private static native int nGetType(long ptr);
	
	enum ValueType {
		NIL(0), INT32(1), UINT32(2), INT64(3), UINT64(4),
		FLOAT(5), DOUBLE(6), BOOL(7), STRING(8),
		ARRAY(9), MAP(10);
		
		int state;
		
		/**
		 * Linear search by code; any code outside 0 to 10, such as 11, yields INT32 rather than
		 * null.
		 */
		public static ValueType getState(int state){
			for(ValueType type : ValueType.values()){
				if(type.state == state){
					return type;
				}
			}
			return ValueType.INT32;
		}
		
		private ValueType(int state) {
			this.state = state;
		}
	}
}
