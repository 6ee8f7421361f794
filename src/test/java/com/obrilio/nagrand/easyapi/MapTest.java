/*
 * Robolectric tests of Map and MapView. Starting map 2217 loads its default floor F1 (22171), fits
 * it in the view and reports load status. A tap converts to a world point where an overlay on the
 * shown floor appears, while one on another floor stays hidden. The default widgets switch floor
 * and tilt, and the scale bar's label matches its length. A FloorSelector fed with the building's
 * floors selects floors and reports their ids. A one-floor map and an unknown map id are also
 * covered. attachedMap is shared with the LBSManager tests, and open adds listeners that collect
 * load statuses and data-source errors.
 */
package com.obrilio.nagrand.easyapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.midaza.widget.FloorSelector;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.DataSource.ResourceState;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.MapView.LoadStatus;
import com.obrilio.nagrand.view.overlay.TextOverlay;
import com.obrilio.nagrand.view.widgets.FloorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Every load status reported, in order; the last one must be LOAD_EDN once loading is done.
     */
    private final List<LoadStatus> statuses = new ArrayList<>();
    /**
     * Each error is recorded as the request type and resource state, for example "requestMap
     * NOT_FOUND".
     */
    private final List<String> errors = new ArrayList<>();

    /** A MapView with its overlay container, attached in the activity; its Map. */
    static Map attachedMap(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        MapView mapView = new MapView(activity, null);
        RelativeLayout container = new RelativeLayout(activity);
        root.addView(mapView);
        root.addView(container);
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
        mapView.setOverlayContainer(container);
        return mapView.getMap();
    }

    /** A MapView with its overlay container, attached in a plain activity, and its Map. */
    private Map open() {
        Map map = attachedMap(Robolectric.buildActivity(Activity.class).setup().get());
        map.addOnLoadStatusListener((view, progress, status) -> statuses.add(status));
        map.setOnDataSourceRequestError((type, state) -> errors.add(type + " " + state));
        return map;
    }

    @Test
    public void startWithMapIdDrawsTheBuildingsDefaultFloor() {
        Map map = open();
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();

        assertEquals(22171, map.getFloorId());
        assertTrue(map.checkoutMapLoaded());
        assertEquals(LoadStatus.LOAD_EDN, statuses.get(statuses.size() - 1));
        assertEquals("F1", map.getFloorLayout().getFloorText());
        // The floor is fitted in the view: its centre (100, 60) is the view's centre, and the
        // two conversions undo each other.
        MapView view = map.mapView();
        Types.Point centre = view.converToScreenCoordinate(100, 60);
        assertEquals(view.getWidth() / 2.0, centre.x, 1e-6);
        assertEquals(view.getHeight() / 2.0, centre.y, 1e-6);
        // Converting (30, 40) to world coordinates and back must give (30, 40) to within 1e-6.
        Types.Point world = view.converToWorldCoordinate(30, 40);
        Types.Point back = view.converToScreenCoordinate(world.x, world.y);
        assertEquals(30, back.x, 1e-6);
        assertEquals(40, back.y, 1e-6);
        assertTrue(errors.isEmpty());
    }

    /** Runs the main looper and the overlay controller's thread until both are idle. */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped. Five rounds let work passed between
                // the main looper and other loopers finish.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    @Test
    public void aTapGivesTheWorldPointWhereAnOverlayOfThatFloorShows() {
        Map map = open();
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();
        MapView view = map.mapView();
        final Types.Point[] tapped = new Types.Point[1];
        // The listener stores the world point under the tap, which the overlays below are placed
        // at.
        view.setOnSingleTapListener((v, x, y) -> tapped[0] = v.converToWorldCoordinate(x, y));
        long time = SystemClock.uptimeMillis();
        // A press and release 50 ms apart at the same point (120, 150). Running 400 ms of looper
        // time afterwards lets the tap callback fire.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 120, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 120, 150, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        TextOverlay here = new TextOverlay(view.getContext());
        here.init(new double[]{tapped[0].x, tapped[0].y});
        // Only the floor id differs: one overlay is on the floor shown, the other on F2.
        here.mFloorId = map.getFloorId();
        TextOverlay upstairs = new TextOverlay(view.getContext());
        upstairs.init(new double[]{tapped[0].x, tapped[0].y});
        upstairs.mFloorId = 22172;
        map.addOverlay(here);
        map.addOverlay(upstairs);
        settle();

        assertEquals(View.VISIBLE, here.getVisibility());
        // The visible overlay's centre lands back on the tapped pixel (120, 150) within 1.
        assertEquals(120, here.getX() + here.getWidth() / 2, 1);
        assertEquals(150, here.getY() + here.getHeight() / 2, 1);
        assertEquals(View.INVISIBLE, upstairs.getVisibility());
    }

    @Test
    public void aMapWithItsWidgetsSwitchesFloorAndTilt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Map is built straight from the activity, and its MapView is placed in the layout by
        // hand.
        Map map = new Map(activity);
        FrameLayout root = new FrameLayout(activity);
        RelativeLayout widgets = new RelativeLayout(activity);
        root.addView(map.mapView());
        root.addView(widgets);
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
        // The widget container is set after the views are attached but before the map starts.
        map.setDefaultWidgetContrainer(widgets);
        List<String> changes = new ArrayList<>();
        map.addOnChangePlanarGraph((from, to, fromId, toId) -> changes.add(fromId + ">" + toId));
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();
        // Starting the map adds four widgets to the container.
        assertEquals(4, widgets.getChildCount());

        // The floor list: a tap on F2 draws F2's graph.
        FloorLayout floors = map.getFloorLayout();
        floors.mBtnFloor.performClick();
        assertTrue(floors.isListVisible());
        ListView list = floors.mFloorRecyclerView;
        // Row 1 is F2, since the rows list F1 first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(22172, map.getFloorId());
        assertEquals("F2", floors.getFloorText());
        assertFalse(floors.isListVisible());
        // The first change comes from floor id 0, the id the map has before any floor is shown.
        assertEquals("[0>22171, 22171>22172]", changes.toString());

        // The 2D/3D switch tilts the map.
        map.getSwitch().performClick();
        assertEquals(60, map.mapView().getSkew(), 1e-6);
        assertEquals("3D", map.getSwitch().getText().toString());
        map.getSwitch().performClick();
        assertEquals(0, map.mapView().getSkew(), 1e-6);
        assertEquals("2D", map.getSwitch().getText().toString());

        // The scale's label is the distance its bar covers, also where the bar is stretched to half the width.
        for (double pixelsPerMetre : new double[]{4, 1, 450}) {
            map.mapView().zoomToScale(pixelsPerMetre);
            List<String> drawn = new ArrayList<>();
            // The recording canvas keeps each line's end x and each text with its unit character
            // removed. The second-to-last entry is the bar's end and the last is its label.
            map.getScale().draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                    drawn.add("" + stopX);
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text.replace("米", ""));
                }
            });
            float bar = Float.parseFloat(drawn.get(drawn.size() - 2));
            // Bar end ≈ label × pixels per metre, within 2 pixels.
            assertEquals(bar, Float.parseFloat(drawn.get(drawn.size() - 1)) * pixelsPerMetre, 2);
        }
        // Before any floors are given, taps on the floor button only hide and show the empty list.
        FloorLayout early = new FloorLayout(activity);
        early.mBtnFloor.performClick();
        early.mBtnFloor.performClick();
        assertTrue(early.isListVisible());
    }

    @Test
    public void floorSelectorOnABuildingsFloors() {
        Map map = open();
        Activity activity = (Activity) map.mapView().getContext();
        // The selector is built with empty attributes and placed at 100 x 400 beside the map view.
        FloorSelector selector = new FloorSelector(activity, Robolectric.buildAttributeSet().build());
        ((FrameLayout) map.mapView().getParent()).addView(selector, new FrameLayout.LayoutParams(100, 400));
        shadowOf(getMainLooper()).idle();
        List<Long> selected = new ArrayList<>();
        List<Boolean> opened = new ArrayList<>();
        // Floor 22170's children are the building's floors, F1 and F2, which the selector is
        // initialised with.
        map.dataSource().requestPOIChildren(22170, (state, floors) -> selector.init(map.mapView(), floors));
        shadowOf(getMainLooper()).idle();
        selector.setFloorSelectListener(selected::add);
        selector.setOpenListener(opened::add);

        // 22172 is F2, the second floor, hence index 1.
        selector.setSelected(22172L);
        assertEquals(1, selector.getSelected());
        selector.setSelected(0);
        assertEquals(0, selector.getSelected());
        // Open the list by its label and tap F2: the listener hears F2's id and the list closes.
        selector.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) selector.getChildAt(1);
        // The rows are measured and laid out by hand so that row views exist as children before
        // one is clicked.
        rows.measure(100, 400);
        rows.layout(0, 0, 100, 400);
        rows.getChildAt(1).performClick();
        assertEquals(java.util.Collections.singletonList(22172L), selected);
        // Opening reports true; picking a row reports the floor id and then false as the list
        // closes.
        assertEquals("[true, false]", opened.toString());
        assertEquals(1, selector.getSelected());
    }

    @Test
    public void aMapOfOneFloorDrawsThatFloor() {
        Map map = open();
        // Map 2218 has a single floor, 22180, which is shown directly.
        map.startWithMapID(2218);
        shadowOf(getMainLooper()).idle();

        assertEquals(22180, map.getFloorId());
        assertTrue(map.checkoutMapLoaded());
    }

    @Test
    public void anUnknownMapIsReportedAndNothingIsDrawn() {
        Map map = open();
        // 9999 is not a map id in the data. Only one error is reported, no floor is set, no load
        // status is heard, and the map stays unloaded.
        map.startWithMapID(9999);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, errors.size());
        assertEquals("requestMap " + ResourceState.NOT_FOUND, errors.get(0));
        assertEquals(0, map.getFloorId());
        assertFalse(map.checkoutMapLoaded());
        assertTrue(statuses.isEmpty());
    }
}
