package com.obrilio.nagrand.core;

/**
 * 引用计数对象
 * <p>
 * Base of the native wrappers. The reference count starts at 1; the drop that brings it to 0
 * releases the native object when Java owns it.
 */
public class Ref implements CPPObject {

	private Ptr ptr;

	private int ref_count = 1;

	protected Ref(long ptrAddress, boolean menOwn) {
		this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
	}

	public Ref(long ptrAddress, boolean menOwn, CPPObject owner) {
		this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, owner);
	}

	@Override
	public Ptr getPtr() {
		return ptr;
	}

	@Override
	public int destructor() {
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	@Override
	public synchronized void obtain() {
		ref_count++;
	}

	@Override
	public synchronized int getRef_Count() {
		return ref_count;
	}

	@Override
	public void drop() {
		synchronized (this) {
			ref_count--;
			if (ref_count > 0) {
				return;
			}
		}
		if (ptr.isOwner()) {
			ptr.release();
		}
	}
}
