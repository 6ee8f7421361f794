/*
 * Base handle for native HTTP cache strategies. It has only a protected constructor, so instances
 * come from subclasses such as FileCacheMethod, and getPtrAddress yields the pointer that
 * CacheAsyncHttpClient.reset passes to native code.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * http缓存
 *
 */
public class HttpCacheMethod extends Ref {

	/**
     * @return the ptrAddress
     */
	public static long getPtrAddress(HttpCacheMethod object) {
		return object.getPtr().getChild(object.index).getPtrAddress();
	}

	protected HttpCacheMethod(long ptrAddress, boolean mOwn) {
		super(upcast(ptrAddress), mOwn);
		index = PtrProvider.getInstance().createPtr(ptrAddress, mOwn, this, getPtr());
	}

	private static native long upcast(long ptrAddress);

    private int index;
}
