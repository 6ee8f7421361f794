package com.obrilio.nagrand.core;

/**
 * 指针工厂
 * <p>
 * Only stores what it is given: it is called from constructors before the subclass fields are
 * set. Each call gives a new Ptr, never NULLPTR, even for address 0.
 */
public class PtrProvider {

	private static final PtrProvider instance = new PtrProvider();

	private PtrProvider() {
	}

	public static PtrProvider getInstance() {
		return instance;
	}

	public Ptr createPtr(long ptrAddress, boolean menOwn, CPPObject object) {
		return new Ptr(ptrAddress, menOwn, object);
	}

	/**
	 * Creates the Ptr as a child of parent and returns its index, read back with
	 * parent.getChild(index).
	 */
	public int createPtr(long ptrAddress, boolean menOwn, CPPObject object, Ptr parent) {
		return parent.addChild(createPtr(ptrAddress, menOwn, object));
	}
}
