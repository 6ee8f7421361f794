/*
 * Simulates positioning by replaying points along a computed navigation route instead of reading
 * real sensors. Once attached to an LBSManager it listens for navigation results. The first
 * completed navigation after a reset supplies the route, sampled every length units. While
 * started, a Timer emits one point per interval as a MOVE update, through the inherited filter and
 * listener. START, STOP, CLOSE and ERROR statuses are reported with null locations.
 */
package com.obrilio.nagrand.easyapi;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.navigate.CoordinateInfo;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;

import java.util.Timer;
import java.util.TimerTask;

public class MockPositionManager extends PositioningManager<Location> implements LBSManager.OnNavigationListener {

    /**
     * Shared counter: each instance takes the current value as its element id and increments it,
     * e.g. the first instance gets 122 and the second 123.
     */
    public static long location_id = 122;

    private LBSManager lbsManager;

    private volatile boolean isStart = false;

    private Timer timer;

    private CoordinateInfo[] coordinateInfos;

    private volatile int coordinateInfoIndex = 0;

    /**
     * Spacing passed to getSimulationLocationPoint when the route is sampled.
     */
    private float length = 2;

    /**
     * Period in milliseconds between simulated points.
     */
    private long interval = 1000;

    private Location oldLocation = null;

    private Location newLocation = null;

    private MapElement element = null;

    /**
     * Passes NULLPTR, so there is no native positioning behind this manager; the element carries
     * this instance's id with every location.
     */
    public MockPositionManager() {
        super(Ptr.NULLPTR);
        element = new MapElement();
        element.addElement("id", new BasicElement(location_id++));
        newLocation = new Location();
        oldLocation = new Location();
    }


    /**
     * Moves the navigation listener from any previous manager to the new one and creates a new
     * Timer; start and stop both expect this to have run first.
     */
    public void attchLBSManager(LBSManager lbsManager) {
        if (this.lbsManager != null) {
            this.lbsManager.removeOnNavigationListener(this);
        }
        timer = new Timer();
        this.lbsManager = lbsManager;
        this.lbsManager.addOnNavigationListener(this);
    }

    public void setSimulationLength(float length) {
        this.length = length;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public CoordinateInfo[] getCoordinateInfos() {
        return coordinateInfos;
    }

    public int getCoordinateInfoIndex() {
        return coordinateInfoIndex;
    }

    /**
     * Does nothing until a manager is attached or while already started; if no route is known yet,
     * the loop is started later from onNavigateComplete.
     */
    @Override
    public void start() {
        if (!isStart && lbsManager != null) {
            this.isStart = true;
            listener.onLocationChange(LocationStatus.START, null, null);

            if (coordinateInfos != null) {
                startLocationLoop();
            }
        }
    }

    /**
     * Always reports STOP and cancels the timer; a cancelled java.util.Timer accepts no new tasks,
     * so startLocationLoop runs the loop again on a new one.
     */
    @Override
    public void stop() {
        if (isStart || lbsManager == null) {
            this.isStart = false;
        }

        listener.onLocationChange(LocationStatus.STOP, null, null);
        stopLocationLoop();
    }

    @Override
    public void close() {
        stop();
        listener.onLocationChange(LocationStatus.CLOSE, null, null);
    }

    /**
     * Clears the route so that the next completed navigation computes fresh points.
     */
    public void reset() {
        synchronized (this) {
            coordinateInfos = null;
            coordinateInfoIndex = 0;
        }
    }


    /**
     * Only the first completion after construction or reset loads points; later completions are
     * ignored until reset.
     */
    @Override
    public void onNavigateComplete(NavigateManager.NavigateState navigateState, FeatureCollection featureCollection) {
        if (coordinateInfos == null) {
            coordinateInfos = lbsManager.navigateManager().getSimulationLocationPoint(length);
            if (isStart) {
                this.startLocationLoop();
            }
        }
    }

    @Override
    public void onNavigateError(NavigateManager.NavigateState navigateState) {
        listener.onLocationChange(LocationStatus.ERROR, null, null);
    }

    private void startLocationLoop() {
        // Scheduled only when no point has been emitted yet, so a partly replayed route is never
        // restarted; the first point always comes after a fixed 1000 ms delay, whatever the
        // interval.
        if (coordinateInfoIndex == 0) {
            // walk the simulated route one point per interval until it is exhausted
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (MockPositionManager.this) {
                        if (coordinateInfos == null) {
                            return;
                        }
                        // With 3 points, ticks 1 to 3 emit indices 0 to 2, and tick 4 finds the index
                        // past the end, cancels the timer and stops.
                        if (coordinateInfos.length - 1 < coordinateInfoIndex) {
                            timer.cancel();
                            stop();
                        } else {
                            CoordinateInfo coordinateInfo = coordinateInfos[coordinateInfoIndex++];
                            Point point = GeometryFactory.createPoint(new Coordinate(coordinateInfo.x, coordinateInfo.y));
                            // The same element is reused for every point, and its floor_id is set from
                            // the current point.
                            element.obtain();
                            element.addElement("floor_id", new BasicElement(coordinateInfo.floorId));
                            newLocation.reset(point, element);
                            // A true result from the filter suppresses the MOVE update for this point.
                            if (!filter.filter(oldLocation, newLocation)) {
                                listener.onLocationChange(LocationStatus.MOVE, oldLocation, newLocation);
                            }
                            Coordinate coordinate = newLocation.getPoint().getCoordinate();
                            oldLocation.reset(GeometryFactory.createPoint(new Coordinate(coordinate.getX(), coordinate.getY())), element);
                        }
                    }
                }
            }, 1000, interval);
        }
    }

    private void stopLocationLoop() {
        timer.cancel();
    }

    /**
     * Releases the element and both locations when the manager is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (element != null) {
            element.drop();
        }
        if (oldLocation != null) {
            oldLocation.drop();
        }

        if (newLocation != null) {
            newLocation.drop();
        }
    }
}
