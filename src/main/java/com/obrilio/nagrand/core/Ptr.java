package com.obrilio.nagrand.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地对象指针
 * <p>
 * Holds one native address, whether Java owns it, and the CPPObject whose destructor frees it.
 * A wrapper keeps one Ptr per class level; levels registered as children of a Ptr (see
 * PtrProvider) are reset and transferred with it. NULLPTR is the shared empty pointer and is
 * never changed.
 */
public class Ptr {

	public static final Ptr NULLPTR = new Ptr(0, false, null);

	private volatile long address;

	private volatile boolean owner;

	private volatile CPPObject object;

	private final List<Ptr> children = new ArrayList<Ptr>();

	Ptr(long address, boolean owner, CPPObject object) {
		this.address = address;
		this.owner = owner;
		this.object = object;
	}

	public long getPtrAddress() {
		return address;
	}

	public boolean isOwner() {
		return owner;
	}

	/**
	 * Takes the address, ownership and object of other (in practice always NULLPTR), here and in
	 * every child.
	 */
	public synchronized void reset(Ptr other) {
		if (this == NULLPTR) {
			return;
		}
		this.address = other.address;
		this.owner = other.owner;
		this.object = other.object;
		for (Ptr child : children) {
			child.reset(other);
		}
	}

	/**
	 * Runs the destructor of the object that owns this pointer, once.
	 */
	public void release() {
		CPPObject cppObject;
		synchronized (this) {
			cppObject = this.object;
			this.object = null;
		}
		if (cppObject != null) {
			cppObject.destructor();
		}
	}

	/**
	 * The native side now owns the object, so Java must not free it.
	 */
	public synchronized void transferOwner() {
		this.owner = false;
		for (Ptr child : children) {
			child.transferOwner();
		}
	}

	public synchronized Ptr getChild(int index) {
		return children.get(index);
	}

	synchronized int addChild(Ptr child) {
		children.add(child);
		return children.size() - 1;
	}
}
