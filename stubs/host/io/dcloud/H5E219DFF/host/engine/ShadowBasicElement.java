/*
 * Stands in for the native engine's single values (BasicElement natives): a value's handle holds
 * the value itself.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.BasicElement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BasicElement.class, isInAndroidSdk = false)
public class ShadowBasicElement {

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long nNewByInt(int value) {
        return Handles.put(value);
    }

    @Implementation
    protected static long nNewByLong(long value) {
        return Handles.put(value);
    }

    @Implementation
    protected static long nNewByFloat(float value) {
        return Handles.put(value);
    }

    @Implementation
    protected static long nNewByDouble(double value) {
        return Handles.put(value);
    }

    @Implementation
    protected static long nNewByString(String value) {
        return Handles.put(value);
    }

    @Implementation
    protected static long nNewByBoolean(boolean value) {
        return Handles.put(value);
    }
}
