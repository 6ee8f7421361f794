package com.obrilio.nagrand.core;

/**
 * 本地(C++)对象
 * <p>
 * A Java object that holds a native object through a Ptr. The reference-count methods have
 * default bodies, because plain wrappers (Value, Geometry, ...) do not count references.
 */
public interface CPPObject {

	/**
	 * 获取本地对象指针
	 */
	Ptr getPtr();

	/**
	 * 释放本地对象，由Ptr.release调用
	 */
	int destructor();

	/**
	 * 引用计数增加
	 */
	default void obtain() {
	}

	/**
	 * 当前引用计数
	 */
	default int getRef_Count() {
		return 1;
	}

	/**
	 * 引用计数减少
	 */
	default void drop() {
	}
}
