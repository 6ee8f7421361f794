/*
 * Stands in for the native engine's coordinate offset of a drawn graph or a feature layer
 * (CoordinateOffset natives): its centre is the centre of the graph's or layer's features.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.util.CoordinateOffset;
import com.vividsolutions.jts.geom.Envelope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CoordinateOffset.class, isInAndroidSdk = false)
public class ShadowCoordinateOffset {

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long nNew(long featureCollection) {
        return featureCollection;
    }

    @Implementation
    protected static Coordinate nGetCenter(long ptr) {
        Object object = Handles.get(ptr);
        Envelope envelope = new Envelope();
        if (object instanceof Fixture.Graph) {
            envelope = ((Fixture.Graph) object).envelope();
        } else if (object instanceof Fixture.Layer) {
            for (Fixture.Feature feature : ((Fixture.Layer) object).features) {
                envelope.expandToInclude(feature.geometry.getEnvelopeInternal());
            }
        }
        return envelope.isNull() ? null : new Coordinate(envelope.centre().x, envelope.centre().y);
    }
}
