/*
 * Cache strategy that keeps HTTP cache data under a local folder and is backed by a native object.
 * remove and removeAll forward to native calls, using the pointer this level registered with
 * PtrProvider.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;

import java.io.File;

/**
 * 文件缓存
 *
 */
public class FileCacheMethod extends HttpCacheMethod {

	public FileCacheMethod(String cacheFolder) {
		this(nNewByString(cacheFolder), true);
		// The native object is created before this check runs; mkdirs also creates any missing
		// parent folders.
		File file = new File(cacheFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
     * @return the ptrAddress
     */
	public static long getPtrAddress(FileCacheMethod object){
	    return object.getPtr().getChild(object.index).getPtrAddress();
    }

    protected FileCacheMethod(long ptrAddress, boolean mOwn) {
		super(upcast(ptrAddress), mOwn);
		index = PtrProvider.getInstance().createPtr(ptrAddress, mOwn, this, getPtr());
	}

	/**
	 * 根据时间清理本地缓存
	 */
	public void remove(long time) {
		// The time value is handed to native code unchanged, with no range check here.
		nRemoveByTime(getPtr().getChild(index).getPtrAddress(), time);
	}

	/**
	 * 清理所有本地缓存
	 */
	public void removeAll() {
		nRemoveAll(getPtr().getChild(index).getPtrAddress());
	}

	private static native long upcast(long ptrAddress);

	private static native long nNewByString(String cacheFolder);

	private static native void nRemoveByTime(long ptrAddress, long time);

	private static native void nRemoveAll(long ptrAddress);

    private int index;
}
