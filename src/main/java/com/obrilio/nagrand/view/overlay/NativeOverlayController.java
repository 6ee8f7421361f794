/*
 * Keeps overlay views in step with the map shown behind them. Cells are held as weak references in
 * a list that is only read or changed inside tasks posted to a private background thread, while
 * every view change is posted back to the main thread. refresh turns each live cell's geo
 * coordinate into a screen point on the background thread, then on the main thread shows and
 * positions the view only if the cell still holds the coordinate read, that point lies inside the
 * container bounds and the cell's floor equals mFloorId. add and remove first edit the list and
 * then attach or detach the view; add then calls refresh. add and refresh use the container stored
 * by init.
 */
package com.obrilio.nagrand.view.overlay;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 原生覆盖物控制器
 */

public class NativeOverlayController implements OverlayController<ViewGroup> {

    private static String TAG = NativeOverlayController.class.getName();
    private MapView mapView;
    /**
     * Compared with each cell's floor on every refresh; while it stays -1 (equal to
     * OVERLAY_DEFAULT_FLOOR_ID) every overlay is kept invisible.
     */
    public long mFloorId = OverlayCell.OVERLAY_DEFAULT_FLOOR_ID;
    private ViewGroup container;

    /**
     * Touched only inside runnables run by threadHandler, so all list access happens on one
     * thread; cells collected elsewhere show up as cleared references and are pruned by refresh.
     */
    private final List<WeakReference<OverlayCell>> cells;
    /**
     * Bound to the main looper, so every view call is made on the UI thread.
     */
    private final Handler handler;
    private HandlerThread handlerThread;
    private Handler threadHandler;
    /**
     * Volatile because finalize clears it on one thread while refresh reads it on another.
     */
    private volatile boolean isActive = false;

    public NativeOverlayController(MapView mapView) {
        cells = new ArrayList<>();
        this.mapView = mapView;
        handler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("handlerThread");
        isActive = true;
        handlerThread.start();

        threadHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void refresh() {
        // Skips the whole pass while the map is still initializing or after finalize has run.
        if (mapView.checkInitializing() || !this.isActive) {
            return;
        }
        assert this.container != null;

        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because this runs later on the background thread, and the map's
                // native pointer may be gone by then.
                if (container == null || mapView == null || mapView.getPtr() == null) {
                    return;
                }

                // Rebuilt from the container's bounds on every pass, so a resize or a first pass
                // before layout is followed.
                screenRect = new Rect(container.getLeft(),
                        container.getTop(),
                        container.getRight(),
                        container.getBottom()
                );


                for (Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext(); ) {
                    WeakReference<OverlayCell> weakCell = iterator.next();
                    final OverlayCell cell = weakCell.get();

                    if (cell == null) {
                        iterator.remove();
                        continue;
                    }

                    final double[] geoCoordinate = cell.getGeoCoordinate();
                    // A null point means no screen position, so the view keeps whatever visibility
                    // it had.
                    final Types.Point point = mapView.converToScreenCoordinate(geoCoordinate[0], geoCoordinate[1]);
                    //可视地图范围内才做显示
                    if (point != null) {
                        final View view = (View) cell;
                        // Coordinates are truncated before the test, so a point at (120.7, 40.2)
                        // is checked as (120, 40).
                        final boolean isContains = screenRect.contains((int) point.x, (int) point.y);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A cell given another coordinate since the read above (as
                                // LocationOverlay's init and animTo do) was placed after it, so
                                // the stale point is dropped.
                                if (!Arrays.equals(cell.getGeoCoordinate(), geoCoordinate)) {
                                    return;
                                }
                                // mFloorId is read when this runs on the main thread, not when it
                                // was posted, so the latest floor decides.
                                if (isContains      // 地图范围内
                                        && mFloorId != OverlayCell.OVERLAY_DEFAULT_FLOOR_ID     // 如果地图已显示
                                        && mFloorId == cell.getFloorId()                        // 并且覆盖物楼层与当前楼层相同
                                        ) {
                                    view.setVisibility(View.VISIBLE);
                                    cell.position(new double[]{point.x, point.y});
                                } else {
                                    view.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private Rect screenRect;

    @Override
    public void destory() {
        // Stops further refresh passes; tasks already queued on the thread run before it stops.
        this.isActive = false;
        handlerThread.quitSafely();
    }

    @Override
    public int add(final OverlayCell cell) {
        // Returns -1 only for a cell that is not a View; otherwise 0 as soon as the work is
        // queued, even if the cell is already present.
        int rs = -1;

        if (!(cell instanceof View)) {
            return rs;
        }
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The wrapper compares by referent, so contains finds an earlier reference to the
                // same cell.
                final WeakReference<OverlayCell> reference = getReference(cell);

                if (!cells.contains(reference)) {
                    cells.add(reference);

                    final View view = (View) cell;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Added hidden first; the refresh that follows decides whether it
                            // should be shown.
                            view.setVisibility(View.INVISIBLE);
                            refresh();
                        }
                    });
                }
            }
        });
        rs = 0;

        return rs;
    }

    @Override
    public int remove(final OverlayCell cell) {
        int rs = -1;

        if (!(cell instanceof View)) {
            return rs;
        }
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> reference = getReference(cell);

                if (cells.contains(reference)) {
                    // Removal matches by referent through the wrapper's equals, not by reference
                    // identity.
                    cells.remove(reference);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeView((View) cell);
                        }
                    });
                }
            }
        });
        rs = 0;

        return rs;
    }

    @Override
    public int removeAll() {
        int rs = 0;
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cells.size() == 0) {
                    return;
                }
                for (Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext(); ) {
                    WeakReference<OverlayCell> weakCell = iterator.next();
                    final OverlayCell cell = weakCell.get();

                    // Cleared references are left in the list here; the next refresh prunes them.
                    if (cell != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cell instanceof View) {
                                    container.removeView((View) cell);
                                }
                            }
                        });
                        // The list entry goes at once on the background thread, while the view
                        // itself is detached later on the main thread.
                        iterator.remove();
                    }
                }
            }
        });

        return rs;
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops further refresh passes; quit is posted, so tasks already queued on the thread run
        // before it stops.
        this.isActive = false;
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                handlerThread.quit();
            }
        });
    }

    /**
     * Makes equality and hashing follow the referent; once cleared, the reference hashes by
     * identity and equals nothing, not even itself.
     */
    private WeakReference<OverlayCell> getReference(OverlayCell cell) {
        return new WeakReference<OverlayCell>(cell) {
            @Override
            public int hashCode() {
                return get() == null ? super.hashCode() : get().hashCode();
            }

            @Override
            public boolean equals(Object o) {
                boolean rs = false;

                if (get() == null || !(o instanceof WeakReference)) {
                    return rs;
                }

                WeakReference<OverlayCell> temp = (WeakReference<OverlayCell>) o;

                rs = get().equals(temp.get());
                return rs;
            }
        };
    }

    @Override
    public void init(ViewGroup container) {
        // The transparent background lets the map show through behind the overlays.
        this.container = container;
        this.container.setBackgroundColor(Color.TRANSPARENT);
    }
}
