/*
 * Stands in for the native engine's Wi-Fi positioning (SinglePositioningManager natives), which
 * can't be had: a plain fix source. Its string is the track it reports, "x,y,floorId" fixes
 * separated by ";": after START, one fix each INTERVAL ms on the main thread (a MOVE from the
 * last fix), then it stays at the last one; a track with no fix gives ERROR.
 */
package io.dcloud.H5E219DFF.host.engine;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = SinglePositioningManager.class, isInAndroidSdk = false)
public class ShadowSinglePositioningManager {
    public static final long INTERVAL = 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long nextId = 1;

    static final class Source implements Runnable {
        final List<double[]> track = new ArrayList<>();
        EventAlloc event;
        int next;
        long last;

        @Override
        public void run() {
            if (next >= track.size()) {
                return;
            }
            double[] fix = track.get(next++);
            ShadowLocation.Fix location = new ShadowLocation.Fix();
            location.point = new GeometryFactory().createPoint(new Coordinate(fix[0], fix[1]));
            try {
                location.properties.put("id", nextId++).put("floor_id", (long) fix[2]);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            long now = Handles.put(location);
            emit(this, LocationStatus.MOVE, last, now);
            last = now;
            MAIN.postDelayed(this, INTERVAL);
        }
    }

    private static void emit(Source source, LocationStatus status, long oldLocation, long newLocation) {
        source.event.call(new Object[]{status.getState(), oldLocation, newLocation});
    }

    @Implementation
    protected static long new_SinglePositioningManager(String mock) {
        Source source = new Source();
        for (String fix : String.valueOf(mock).split(";")) {
            String[] xyf = fix.split(",");
            if (xyf.length == 3) {
                source.track.add(new double[]{Double.parseDouble(xyf[0].trim()), Double.parseDouble(xyf[1].trim()), Long.parseLong(xyf[2].trim())});
            }
        }
        return Handles.put(source);
    }

    @Implementation
    protected static void nSetOnLocationChange(long ptrAddress, EventAlloc event) {
        ((Source) Handles.get(ptrAddress)).event = event;
    }

    @Implementation
    protected static void nStart(long ptrAddress) {
        Source source = (Source) Handles.get(ptrAddress);
        emit(source, LocationStatus.START, 0, 0);
        if (source.track.isEmpty()) {
            emit(source, LocationStatus.ERROR, 0, 0);
        } else {
            MAIN.postDelayed(source, INTERVAL);
        }
    }

    @Implementation
    protected static void nStop(long ptrAddress) {
        Source source = (Source) Handles.get(ptrAddress);
        MAIN.removeCallbacks(source);
        emit(source, LocationStatus.STOP, 0, 0);
    }

    @Implementation
    protected static void nClose(long ptrAddress) {
        Source source = (Source) Handles.get(ptrAddress);
        MAIN.removeCallbacks(source);
        emit(source, LocationStatus.CLOSE, 0, 0);
    }
}
