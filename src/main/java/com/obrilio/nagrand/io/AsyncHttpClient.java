/*
 * Java handle for a native HTTP client. The public constructor creates the native object from a
 * root string and owns it, and each class level records its own pointer with PtrProvider for later
 * native calls.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

public class AsyncHttpClient extends Ref{
    public AsyncHttpClient(String root)
    {
        this(nNewByString(root), true);
    }
    /**
     * @return the ptrAddress
     */
    public static long getPtrAddress(AsyncHttpClient object){
        return object.getPtr().getChild(object.index).getPtrAddress();
    }

    protected AsyncHttpClient(long ptrAddress, boolean mOwn)
    {
        super(upcast(ptrAddress), mOwn);
        index = PtrProvider.getInstance().createPtr(ptrAddress, mOwn, this, getPtr());
    }

    private static native long upcast(long ptrAddress);

    private static native long nNewByString(String root);
    private int index;
}
