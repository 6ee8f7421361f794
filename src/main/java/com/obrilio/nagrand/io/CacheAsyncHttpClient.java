/*
 * Native HTTP client whose cache strategy can be swapped through reset. Like its parent, it passes
 * an upcast address up the constructor chain and registers the raw address under its own private
 * index.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;

public class CacheAsyncHttpClient extends AsyncHttpClient{
    public CacheAsyncHttpClient(String url) {
        this(nNewByString(url), true);
    }

    /**
     * @return the ptrAddress
     */
    public static long getPtrAddress(CacheAsyncHttpClient object){
        return object.getPtr().getChild(object.index).getPtrAddress();
    }

    protected CacheAsyncHttpClient(long ptrAddress, boolean mOwn) {
        super(upcast(ptrAddress), mOwn);
        index = PtrProvider.getInstance().createPtr(ptrAddress, mOwn, this, getPtr());
    }

    /**
     * 重置缓存
     *
     * @param cacheMethod 缓存方式
     */
    public void reset(HttpCacheMethod cacheMethod) {
        // Passes the HttpCacheMethod-level pointer of the argument, so a FileCacheMethod works
        // here too; a null argument throws NullPointerException inside getPtrAddress.
        nReset(getPtr().getChild(index).getPtrAddress(), HttpCacheMethod.getPtrAddress(cacheMethod));
    }

    private static native long upcast(long ptrAddress);

    private static native long nNewByString(String url);

    private static native void nReset(long ptrAddress, long cacheMethodAddress);

    private int index;
}
