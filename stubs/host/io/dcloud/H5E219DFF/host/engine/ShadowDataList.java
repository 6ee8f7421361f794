/*
 * Stands in for the native engine's result lists (DataList natives): a handle's java.util.List.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.DataList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = DataList.class, isInAndroidSdk = false)
public class ShadowDataList {

    @Implementation
    protected static int nGetSize(long ptr, int type) {
        Object list = Handles.get(ptr);
        return list instanceof List ? ((List<?>) list).size() : 0;
    }

    @Implementation
    protected static long nGetPOI(long ptr, int type, int index) {
        Object list = Handles.get(ptr);
        return list instanceof List && index < ((List<?>) list).size() ? Handles.put(((List<?>) list).get(index)) : 0;
    }
}
