/*
 * Wraps the engine's Wi-Fi positioning manager. The constructor creates the native manager from
 * the mock argument and registers a LocationEventAlloc on it; start, stop and close pass this
 * wrapper's native address to the matching native calls. Each native event is decoded into a
 * status and two Location wrappers, and moves go through the filter before the listener hears
 * them.
 */
package com.obrilio.nagrand.position.wifi;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.tools.EventUtils;

/**
 * Wi-Fi positioning of the engine. The native manager reports each status through one event:
 * an Integer status and the Long addresses of the old and the new location (0 for none).
 */
public class SinglePositioningManager extends PositioningManager<Location> {

    public SinglePositioningManager(String mock) {
        super(new_SinglePositioningManager(mock), true);
        nSetOnLocationChange(getPtrAddress(this), new LocationEventAlloc());
    }

    @Override
    public void start() {
        nStart(getPtrAddress(this));
    }

    @Override
    public void stop() {
        nStop(getPtrAddress(this));
    }

    @Override
    public void close() {
        nClose(getPtrAddress(this));
    }

    class LocationEventAlloc extends EventAlloc {
        @Override
        public String[] params() {
            // The order must match what call(Object[]) reads: status, old address, new address.
            return new String[]{EventUtils.getJNIClazzName(Integer.class), EventUtils.getJNIClazzName(Long.class),
                    EventUtils.getJNIClazzName(Long.class)};
        }

        @Override
        public void call(Object[] params) {
            LocationStatus status = LocationStatus.getState((int) params[0]);
            // Address 0 stands for no location and gives null instead of a wrapper.
            Location oldLocation = (long) params[1] == 0 ? null : new Location((long) params[1], false);
            Location newLocation = (long) params[2] == 0 ? null : new Location((long) params[2], false);
            // Only MOVE consults the filter, and a true result holds it back; every other status
            // reaches the listener unfiltered.
            if (status != LocationStatus.MOVE || !filter.filter(oldLocation, newLocation)) {
                listener.onLocationChange(status, oldLocation, newLocation);
            }
        }
    }

    private static native long new_SinglePositioningManager(String mock);

    private static native void nSetOnLocationChange(long ptrAddress, EventAlloc event);

    private static native void nStart(long ptrAddress);

    private static native void nStop(long ptrAddress);

    private static native void nClose(long ptrAddress);
}
