/*
 * Stands in for the native map engine behind MapView (its renderer and camera), and for the
 * platform's part of a SurfaceView: the surface is created when the view is attached to a window,
 * which Robolectric's SurfaceView does not do. Nothing is drawn. Each native view is a Camera: a
 * view transform (offset, scale, rotation; world y points up, screen y down) that both coordinate
 * conversions use, the planar graph drawn last and the load-status event.
 */
package io.dcloud.H5E219DFF.host.engine;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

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
        public volatile Fixture.Graph graph;
        public double scale = 1;
        /** degrees, clockwise on the screen */
        public double rotation;
        public double offsetX;
        public double offsetY;

        public synchronized Types.Point toScreen(double x, double y) {
            double r = Math.toRadians(rotation);
            return new Types.Point(offsetX + scale * (Math.cos(r) * x + Math.sin(r) * y),
                    offsetY + scale * (Math.sin(r) * x - Math.cos(r) * y));
        }

        public synchronized Types.Point toWorld(double x, double y) {
            double r = Math.toRadians(rotation);
            double dx = (x - offsetX) / scale;
            double dy = (y - offsetY) / scale;
            return new Types.Point(Math.cos(r) * dx + Math.sin(r) * dy, Math.sin(r) * dx - Math.cos(r) * dy);
        }

        /** Centres the graph in the view, filling the given part of it, turned by angle. */
        synchronized void fit(Envelope envelope, float ratio, double angle) {
            int width = view == null ? 0 : view.getWidth();
            int height = view == null ? 0 : view.getHeight();
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = view == null ? new DisplayMetrics() : view.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            rotation = angle;
            scale = envelope.isNull() || envelope.getWidth() == 0 || envelope.getHeight() == 0 ? 1
                    : ratio * Math.min(width / envelope.getWidth(), height / envelope.getHeight());
            offsetX = 0;
            offsetY = 0;
            Types.Point centre = toScreen(envelope.centre().x, envelope.centre().y);
            offsetX = width / 2.0 - centre.x;
            offsetY = height / 2.0 - centre.y;
        }
    }

    public static Camera camera(long address) {
        Object camera = Handles.get(address);
        return camera instanceof Camera ? (Camera) camera : null;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MapView view = (MapView) realView;
        view.surfaceCreated(getHolder());
        camera(view.getPtr().getPtrAddress()).view = view;
    }

    @Implementation
    protected static long new_MapView(String name, Surface surface, AssetManager assets) {
        return Handles.put(new Camera());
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
}
