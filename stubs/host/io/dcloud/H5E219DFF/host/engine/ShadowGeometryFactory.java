/*
 * Stands in for the native engine's geometry builder (GeometryFactory natives): the WKB bytes are
 * read back into a JTS geometry, which the new handle holds.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = GeometryFactory.class, isInAndroidSdk = false)
public class ShadowGeometryFactory {

    @Implementation
    protected static long nCreateGeometryByObjct(ByteBuffer p) {
        byte[] wkb = new byte[p.remaining()];
        p.duplicate().get(wkb);
        try {
            return Handles.put(new WKBReader().read(wkb));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
