/*
 * Stands in for the native map engine behind MapView (its renderer and camera), and for the
 * platform's part of a SurfaceView: the surface is created when the view is attached to a window
 * and laid out, which Robolectric's SurfaceView does not do. Nothing is drawn. Each native view is a Camera: a
 * view transform (offset, scale, rotation; world y points up, screen y down) that both coordinate
 * conversions use and every camera call changes, the tilt, their limits, the planar graph drawn
 * last, and the load, status and 2D/3D events. Animations end at once.
 */
package io.dcloud.H5E219DFF.host.engine;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewTreeObserver;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;
import com.vividsolutions.jts.geom.Envelope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowSurfaceView {

    /** One native map view. */
    public static class Camera {
        public volatile MapView view;
        public volatile EventAlloc loadStatus;
        public volatile EventAlloc statusChanged;
        public volatile EventAlloc switchStatusChanged;
        public volatile Fixture.Graph graph;
        long address;
        /** MapView.MapViewStatus code: Initialized 1, Drawing 2, Pausing 3 */
        int status = 1;
        /** pixels per world unit; the scale that the last fit gave is zoom level 7 */
        public double scale = 1;
        double fitScale = 1;
        /** degrees, counter-clockwise on the screen */
        public double rotation;
        public double offsetX;
        public double offsetY;
        /** degrees of tilt, kept between the angle limits */
        public double skew;
        float minAngle = 0;
        float maxAngle = 60;
        double minScale = 0;
        double maxScale = Double.MAX_VALUE;

        public synchronized Types.Point toScreen(double x, double y) {
            double r = Math.toRadians(-rotation);
            return new Types.Point(offsetX + scale * (Math.cos(r) * x + Math.sin(r) * y),
                    offsetY + scale * (Math.sin(r) * x - Math.cos(r) * y));
        }

        public synchronized Types.Point toWorld(double x, double y) {
            double r = Math.toRadians(-rotation);
            double dx = (x - offsetX) / scale;
            double dy = (y - offsetY) / scale;
            return new Types.Point(Math.cos(r) * dx + Math.sin(r) * dy, Math.sin(r) * dx - Math.cos(r) * dy);
        }

        /** The view's size in pixels, the display's before layout. */
        int[] size() {
            int width = view == null ? 0 : view.getWidth();
            int height = view == null ? 0 : view.getHeight();
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = view == null ? new DisplayMetrics() : view.getResources().getDisplayMetrics();
                return new int[]{metrics.widthPixels, metrics.heightPixels};
            }
            return new int[]{width, height};
        }

        /** Centres the world rectangle in the view, filling the given part of it, turned by angle. */
        synchronized void fit(Envelope envelope, float ratio, double angle) {
            int[] size = size();
            rotation = angle;
            scale = envelope.isNull() || envelope.getWidth() == 0 || envelope.getHeight() == 0 ? scale
                    : ratio * Math.min(size[0] / envelope.getWidth(), size[1] / envelope.getHeight());
            offsetX = 0;
            offsetY = 0;
            Types.Point centre = toScreen(envelope.centre().x, envelope.centre().y);
            offsetX = size[0] / 2.0 - centre.x;
            offsetY = size[1] / 2.0 - centre.y;
        }

        synchronized void move(double dx, double dy) {
            offsetX += dx;
            offsetY += dy;
        }

        /** Scales by factor about the view's centre, within the scale limits. */
        synchronized void zoom(double factor) {
            double target = Math.max(minScale, Math.min(maxScale, scale * factor));
            int[] size = size();
            factor = target / scale;
            offsetX = size[0] / 2.0 + factor * (offsetX - size[0] / 2.0);
            offsetY = size[1] / 2.0 + factor * (offsetY - size[1] / 2.0);
            scale = target;
        }

        /** Turns by angle degrees about the screen point (x, y). */
        synchronized void rotate(double x, double y, double angle) {
            double r = Math.toRadians(-angle);
            double dx = offsetX - x;
            double dy = offsetY - y;
            offsetX = x + Math.cos(r) * dx - Math.sin(r) * dy;
            offsetY = y + Math.sin(r) * dx + Math.cos(r) * dy;
            rotation += angle;
        }

        synchronized void centreOn(double x, double y) {
            Types.Point point = toScreen(x, y);
            int[] size = size();
            move(size[0] / 2.0 - point.x, size[1] / 2.0 - point.y);
        }

        int zoomLevel() {
            return 7 + (int) Math.round(Math.log(scale / fitScale) / Math.log(2));
        }

        void skewTo(double angle) {
            double old = skew;
            skew = Math.max(minAngle, Math.min(maxAngle, angle));
            EventAlloc event = switchStatusChanged;
            if (event != null && (old == 0) != (skew == 0)) {
                // SwitchStatus: Stage2d 1, Stage3d 2
                event.call(new Object[]{address, old == 0 ? 1 : 2, skew == 0 ? 1 : 2});
            }
        }

        void status(int status) {
            int old = this.status;
            this.status = status;
            EventAlloc event = statusChanged;
            if (event != null && old != status) {
                event.call(new Object[]{address, old, status});
            }
        }
    }

    /** The view whose surface is being created: new_MapView's camera is that view's. */
    private static MapView creating;

    public static Camera camera(long address) {
        Object camera = Handles.get(address);
        return camera instanceof Camera ? (Camera) camera : null;
    }

    /** The platform creates the surface once the attached view has been laid out. */
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final MapView view = (MapView) realView;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                creating = view;
                // Only the view's own surfaceCreated runs here, with Robolectric's holder, and
                // surfaceChanged never follows; on Android, SurfaceView calls every callback added
                // to its holder and follows surfaceCreated with surfaceChanged.
                view.surfaceCreated(getHolder());
                creating = null;
            }
        });
    }

    @Implementation
    protected static long new_MapView(String name, Surface surface, AssetManager assets) {
        Camera camera = new Camera();
        camera.view = creating;
        camera.address = Handles.put(camera);
        return camera.address;
    }

    @Implementation
    protected static void nLoadStatus(long address, EventAlloc event) {
        camera(address).loadStatus = event;
    }

    @Implementation
    protected static void MapView_post(long address, EventAlloc event) {
        event.call();
    }

    /** Keeps the graph, fits it in the view and reports the load on the main looper. */
    @Implementation
    protected static long MapView_drawPlanarGraph(long address, long planarGraph, float ratio, double angle) {
        final Camera camera = camera(address);
        Object graph = Handles.get(planarGraph);
        if (camera == null || !(graph instanceof Fixture.Graph)) {
            return 0;
        }
        camera.graph = (Fixture.Graph) graph;
        camera.fit(camera.graph.envelope(), ratio, angle);
        camera.fitScale = camera.scale;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventAlloc event = camera.loadStatus;
                if (event != null) {
                    // {progress, status}: LOAD_BEGIN 0, LOAD_PROCESS 1, LOAD_EDN 2
                    event.call(new Object[]{0, 0});
                    event.call(new Object[]{50, 1});
                    event.call(new Object[]{100, 2});
                }
            }
        });
        return planarGraph;
    }

    @Implementation
    protected static Types.Point MapView_converToScreenCoordinate(long address, double x, double y) {
        Camera camera = camera(address);
        return camera == null ? null : camera.toScreen(x, y);
    }

    @Implementation
    protected static Types.Point MapView_converToWorldCoordinate(long address, double x, double y) {
        Camera camera = camera(address);
        return camera == null ? null : camera.toWorld(x, y);
    }

    @Implementation
    protected static void MapView_start(long address) {
        camera(address).status(2);
    }

    @Implementation
    protected static void MapView_stop(long address) {
        camera(address).status(3);
    }

    @Implementation
    protected static void MapView_statusChanged(long address, EventAlloc event) {
        camera(address).statusChanged = event;
    }

    @Implementation
    protected static void MapView_switchStatusChanged(long address, EventAlloc event) {
        camera(address).switchStatusChanged = event;
    }

    @Implementation
    protected static void nInitRect(long address, double left, double top, double right, double bottom, float ratio) {
        Camera camera = camera(address);
        camera.fit(new Envelope(left, right, top, bottom), ratio, camera.rotation);
    }

    @Implementation
    protected static void nMove(long address, double dx, double dy, boolean animated, int duration) {
        camera(address).move(dx, dy);
    }

    @Implementation
    protected static void nZoom(long address, double scale, boolean animated, int duration) {
        camera(address).zoom(scale);
    }

    @Implementation
    protected static void nZoomToScale(long address, double scale) {
        Camera camera = camera(address);
        camera.zoom(scale / camera.scale);
    }

    @Implementation
    protected static void nRotate(long address, double x, double y, double angle, boolean animated, int duration) {
        camera(address).rotate(x, y, angle);
    }

    @Implementation
    protected static void nRotateByNorth(long address, double x, double y, double angle) {
        Camera camera = camera(address);
        camera.rotate(x, y, angle - camera.rotation);
    }

    @Implementation
    protected static void nSkew(long address, double angle, boolean animated, int duration) {
        Camera camera = camera(address);
        camera.skewTo(camera.skew + angle);
    }

    @Implementation
    protected static void nSkewToAngle(long address, double angle) {
        camera(address).skewTo(angle);
    }

    @Implementation
    protected static void nMoveToPoint(long address, double x, double y, double z, boolean animated, int duration) {
        camera(address).centreOn(x, y);
    }

    @Implementation
    protected static void nMoveToRect(long address, double upperLeftCornerX, double upperLeftCornerY,
                                      double lowerRightCornerX, double lowerRightCornerY, boolean animated, int duration) {
        nInitRect(address, upperLeftCornerX, upperLeftCornerY, lowerRightCornerX, lowerRightCornerY, 1);
    }

    @Implementation
    protected static void nMoveToFeature(long address, long featureAddress, boolean animated, int duration) {
        Object feature = Handles.get(featureAddress);
        if (feature instanceof Fixture.Feature) {
            Camera camera = camera(address);
            camera.fit(((Fixture.Feature) feature).geometry.getEnvelopeInternal(), 1, camera.rotation);
        }
    }

    @Implementation
    protected static int nGetZoomLevel(long address) {
        return camera(address).zoomLevel();
    }

    @Implementation
    protected static double nGetSkew(long address) {
        return camera(address).skew;
    }

    @Implementation
    protected static double nGetRotate(long address) {
        return camera(address).rotation;
    }

    @Implementation
    protected static float nGetPixelLengthFromRealDistance(long address, float realDistance) {
        return (float) (realDistance * camera(address).scale);
    }

    @Implementation
    protected static void nSetMaxAngle(long address, float maxAngle) {
        camera(address).maxAngle = maxAngle;
    }

    @Implementation
    protected static void nSetMinAngle(long address, float minAngle) {
        camera(address).minAngle = minAngle;
    }

    @Implementation
    protected static void nSetMaxZoomLevel(long address, int level) {
        Camera camera = camera(address);
        camera.maxScale = camera.fitScale * Math.pow(2, level - 7);
    }

    @Implementation
    protected static void nSetMinZoomLevel(long address, int level) {
        Camera camera = camera(address);
        camera.minScale = camera.fitScale * Math.pow(2, level - 7);
    }

    @Implementation
    protected static void nSetMaxScale(long address, float scale) {
        camera(address).maxScale = scale;
    }

    @Implementation
    protected static void nSetMinScale(long address, float scale) {
        camera(address).minScale = scale;
    }

    @Implementation
    protected static float nGetCurrentScale(long address) {
        return (float) camera(address).scale;
    }

    @Implementation
    protected static float nGetMaxScale(long address) {
        return (float) camera(address).maxScale;
    }

    @Implementation
    protected static float nGetMinScale(long address) {
        return (float) camera(address).minScale;
    }
}
