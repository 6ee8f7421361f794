/*
 * Wraps a MapView in a ready-made indoor map that has a scale bar, a compass, a floor picker and a
 * 2D/3D switch, and fetches its data from a DataSource. Loading runs through chained callbacks:
 * startWithMapID requests the map, then its POI. A building POI leads to requestPOIChildren, which
 * picks the default floor; any other POI is drawn directly. Both paths end in switchMapWithID,
 * then drawPlanarGraph. The MapView's zoom, skew, load and floor-change events keep the widgets in
 * step and are passed on to listeners registered here. Every failed request goes to
 * onDataSourceRequestError, labelled with the name of the request.
 */
package com.obrilio.nagrand.easyapi;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.DataSource.ResourceState;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FloorModel;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.MapModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.MapView.LoadStatus;
import com.obrilio.nagrand.view.MapView.OnChangePlanarGraph;
import com.obrilio.nagrand.view.MapView.OnLoadStatusListener;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.widgets.Compass;
import com.obrilio.nagrand.view.widgets.FloorLayout;
import com.obrilio.nagrand.view.widgets.FloorLayout.OnFloorItemClickListener;
import com.obrilio.nagrand.view.widgets.Scale;
import com.obrilio.nagrand.view.widgets.Switch;
import com.obrilio.nagrand.view.widgets.Switch.OnSwitchListener;

import java.util.ArrayList;
import java.util.List;

public class Map {

    /**
     * Receives a label naming the failed stage ("requestMap", "requestPOI", "requestPOIChildren"
     * or "requestPlanarGraph") and the state that was rejected; DEFAULt does nothing, so callers
     * never have to check for null.
     */
    public static interface OnDataSourceRequestError {
        static OnDataSourceRequestError DEFAULt = new OnDataSourceRequestError() {

            @Override
            public void onRequestError(String type, ResourceState resourceState) {

            }

        };

        public void onRequestError(String type, ResourceState resourceState);

    }

    /**
     * Switch labels: the switch's on state shows D2 and its off state shows D3.
     */
    private static final String D2 = "2D";

    private static final String D3 = "3D";

    private final Context context;

    private final MapView mapView;

    private DataSource dataSource;

    private Scale scale;

    private Compass compass;

    private FloorLayout floorLayout;

    private Switch switchButton;

    /**
     * Id of the floor last drawn through switchMapWithID; it starts at 0, so a request for floor
     * id 0 is treated as already shown.
     */
    private long floorId;

    private MapModel mapModel;

    /**
     * Set only by requestPOIChildren, so it stays null for maps whose POI is not a building.
     */
    private LocationList floorList;

    private PlanarGraph planarGraph;

    /**
     * Listener lists fed by the MapView callbacks below; the add methods keep them free of
     * duplicates, and they are notified in the order they were added.
     */
    private List<OnChangePlanarGraph> onChangePlanarGraphs;

    private List<OnLoadStatusListener> onMapViewLoadingListeners;

    private OnDataSourceRequestError onDataSourceRequestError = OnDataSourceRequestError.DEFAULt;

    /**
     * False from each drawPlanarGraph call until the MapView reports LOAD_EDN; volatile so a read
     * from another thread sees the latest value.
     */
    private volatile boolean mapLoaded = false;

    public Map(Context context) {
        // Builds its own MapView, named "default", on the same context.
        this(context, new MapView("default", context));
    }

    /**
     * The MapView listeners registered here read scale, compass and switchButton, which are
     * assigned further down in this constructor, so they rely on the MapView not firing any event
     * before the constructor returns.
     */
    public Map(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        this.dataSource = new DataSource("http://api.indoormap.example/");
        this.onChangePlanarGraphs = new ArrayList<OnChangePlanarGraph>();
        this.onMapViewLoadingListeners = new ArrayList<OnLoadStatusListener>();
        this.mapView.setOnZoomListener(new OnZoomListener() {

            @Override
            public void preZoom(MapView mapView, float x, float y) {

            }

            // Zooming changes the distance the scale bar shows and the compass overlay, so both
            // are redrawn once each zoom ends.
            @Override
            public void postZoom(MapView mapView, float x, float y) {
                scale.invalidate();
                compass.invalidate();
            }

            @Override
            public void onZoom(MapView mapView, boolean in) {

            }

        });
        this.mapView.setOnSkewListener(new OnSkewListener() {

            @Override
            public void onSkewBegin(MapView mapView, double skew) {

            }

            // skew is the final tilt, e.g. 5 sets the switch to on (2D) and 60 sets it to off (3D),
            // so a tilt done by gesture keeps the switch label correct.
            @Override
            public void onSkewEnd(MapView mapView, double skew) {
                // a nearly flat tilt counts as the 2D mode
                switchButton.setStatus(skew < 10);
            }

            @Override
            public void onSkew(MapView mapView, double skew) {

            }
        });
        this.mapView.setOnLoadStatusListener(new OnLoadStatusListener() {

            @Override
            public void onLoadStatus(MapView mapView, int progress, LoadStatus loadStatus) {
                // Only LOAD_EDN changes the flag, and it does so before forwarding, so a listener
                // reacting to LOAD_EDN already sees checkoutMapLoaded() return true; every other
                // status is passed on unchanged.
                switch (loadStatus) {
                    case LOAD_EDN:
                        mapLoaded = true;
                        break;
                }
                for(OnLoadStatusListener onLoadStatusListener : onMapViewLoadingListeners) {
                    onLoadStatusListener.onLoadStatus(mapView, progress, loadStatus);
                }
            }

        });
        this.mapView.setOnChangePlanarGraph(new OnChangePlanarGraph() {

            @Override
            public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph, long oldPlanarGraphId, long newPlanarGraphId) {
                // A new floor can have a different scale and orientation, so the widgets are
                // redrawn before the outside listeners hear of the change.
                scale.invalidate();
                compass.invalidate();
                for(OnChangePlanarGraph onChangePlanarGraph : onChangePlanarGraphs) {
                    onChangePlanarGraph.onChangePlanarGraph(oldPlanarGraph, newPlanarGraph, oldPlanarGraphId, newPlanarGraphId);
                }

            }

        });
        this.scale = new Scale(context);
        // A fixed id lets setDefaultWidgetContrainer place floorLayout with an ABOVE rule that
        // points at the scale.
        this.scale.setId(1);
        this.scale.setMapView(mapView);
        this.compass = new Compass(context);
        this.compass.setMapView(mapView);
        this.floorLayout = new FloorLayout(context);
        this.floorLayout.setOnFloorItemClickListener(new OnFloorItemClickListener() {

            @Override
            public void onItemClick(long floorId) {
                // Tapping the floor already shown only closes the list and starts no request.
                if (floorId != Map.this.floorId) {
                    switchMapWithID(floorId);
                }
                floorLayout.hideList();
            }
        });
        this.switchButton = new Switch(context);
        this.switchButton.setTextOn(D2);
        this.switchButton.setTextOff(D3);
        // Starts in the on (2D) state; each toggle refreshes the view and then tilts it to 0 when
        // on or 60 when off.
        this.switchButton.setStatus(true);
        this.switchButton.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitch(Switch aSwitch, boolean isOn) {
                mapView.doRefresh(100, true);
                if (isOn) {
                    mapView.skewToAngle(0);
                } else {
                    mapView.skewToAngle(60);
                }
            }
        });
    }

    /**
     * Starts the remote load; each stage runs in the previous stage's callback and stops at the
     * first rejected state, so nothing is drawn unless every request succeeds.
     */
    public void startWithMapID(long mapId) {
        dataSource.requestMap(mapId, new DataSource.OnRequestDataEventListener<MapModel>() {

            @Override
            public void onRequestDataEvent(ResourceState resourceState, MapModel mapModel) {
                if (!checkoutResourceState(resourceState)) {
                    onDataSourceRequestError.onRequestError("requestMap", resourceState);
                    return;
                }
                Map.this.mapModel = mapModel;
                // The map's POI may be a building or a single floor; the answer to requestPOI
                // decides which.
                final long buildingOrFloorId = MapModel.POI.get(mapModel).longValue();
                dataSource.requestPOI(buildingOrFloorId, new DataSource.OnRequestDataEventListener<LocationModel>() {

                    @Override
                    public void onRequestDataEvent(ResourceState resourceState, LocationModel locationModel) {
                        if (!checkoutResourceState(resourceState)) {
                            onDataSourceRequestError.onRequestError("requestPOI", resourceState);
                            return;
                        }
                        // a building carries floors as children, anything else is a floor itself
                        if (LocationModel.type.get(locationModel).equals(LocationModel.BUILDING)) {
                            requestPOIChildren(buildingOrFloorId);
                        } else {
                            switchMapWithID(buildingOrFloorId);
                        }

                    }
                });

            }
        });
    }

    /**
     * Loads a building's floors into the picker and draws the first floor whose default flag is
     * set; if no floor has the flag, the picker is filled but nothing is drawn.
     */
    private void requestPOIChildren(long poi) {
        dataSource.requestPOIChildren(poi, new DataSource.OnRequestDataEventListener<LocationList>() {

            @Override
            public void onRequestDataEvent(ResourceState state, LocationList floors) {
                // An empty floor list counts as a failure even when the state is OK, and it is
                // reported with that state.
                if (!checkoutResourceState(state) || floors.getSize() == 0) {
                    onDataSourceRequestError.onRequestError("requestPOIChildren", state);
                    return;
                }
                Map.this.floorList = floors;
                floorLayout.initData(floors);

                for (int i = 0; i < Map.this.floorList.getSize(); i++) {
                    LocationModel locationModel = Map.this.floorList.getPOI(i);
                    if (FloorModel.default_.get(locationModel)) {
                        switchMapWithID(LocationModel.id.get(locationModel));
                        break;
                    }
                }
            }

        });
    }

    /**
     * Draws a planar graph built from local data and bypasses the DataSource; null or empty paths
     * are ignored, and floorId keeps its previous value.
     */
    public void startWithLocalPath(String localPath) {
        if (localPath == null || localPath.length() == 0 ) {
            return;
        }

        PlanarGraph planarGraph = PlanarGraph.createPlanarGraph(context, localPath);
        drawPlanarGraph(planarGraph);
    }

    /**
     * Skips the request when the floor is already current; the callback checks again because
     * another request may have drawn the same floor in the meantime, e.g. two requests for floor 5
     * made before either replies: the first reply draws the floor and the second returns early.
     */
    public void switchMapWithID(final long floorId) {
        if (this.floorId != floorId) {
            dataSource.requestPlanarGraph(floorId, new DataSource.OnRequestDataEventListener<PlanarGraph>() {

                @Override
                public void onRequestDataEvent(ResourceState resourceState, PlanarGraph planarGraph) {
                    if (Map.this.floorId == floorId) {
                        return;
                    }
                    if (!checkoutResourceState(resourceState)) {
                        onDataSourceRequestError.onRequestError("requestPlanarGraph", resourceState);
                        return;
                    }
                    // floorId changes only on success, so a failed request leaves the old floor in
                    // place and the same id can be tried again.
                    Map.this.floorId = floorId;
                    drawPlanarGraph(planarGraph);
                }
            });
        }
    }

    public long getFloorId() {
        return floorId;
    }

    public void removeAllOverlay() {
        mapView.removeAllOverlay();
    }

    public void setOverlayContainer(ViewGroup overlayContainer) {
        this.mapView.setOverlayContainer(overlayContainer);
    }

    public void removeOverlay(OverlayCell overlayCell) {
        this.mapView.removeOverlay(overlayCell);
    }

    public void addOverlay(OverlayCell overlayCell) {
        this.mapView.addOverlay(overlayCell);
    }

    /**
     * Places the scale bottom-left at 50x30 dp, the compass top-left at 36x36 dp, the floor picker
     * above the scale and the switch top-right; an Android view can have only one parent, so this
     * should be called only once.
     */
    public void setDefaultWidgetContrainer(RelativeLayout defaultWidgetContrainer) {
        RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(ViewUtils.dip2px(context, 50),
                ViewUtils.dip2px(context, 30));
        scaleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        scaleParams.setMargins(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10), 0, ViewUtils.dip2px(context, 10));
        defaultWidgetContrainer.addView(scale, scaleParams);
        RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(ViewUtils.dip2px(context, 36),
                ViewUtils.dip2px(context, 36));
        compassParams.setMargins(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10), 0, 0);
        defaultWidgetContrainer.addView(compass, compassParams);
        RelativeLayout.LayoutParams floorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        floorLayoutParams.setMargins(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10), 0, 0);
        floorLayoutParams.addRule(RelativeLayout.ABOVE, scale.getId());
        defaultWidgetContrainer.addView(floorLayout, floorLayoutParams);
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switchParams.setMargins(0, ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10), 0);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        defaultWidgetContrainer.addView(switchButton, switchParams);

    }

    public Scale getScale() {
        return scale;
    }

    public Compass getCompass() {
        return compass;
    }

    public FloorLayout getFloorLayout() {
        return floorLayout;
    }

    public Switch getSwitch() {
        return switchButton;
    }

    public FeatureLayer addFeatureLayer(String layerName) {
        FeatureLayer featureLayer = new FeatureLayer(layerName);
        // The layer's offset is set from the MapView before the layer is added.
        mapView.setLayerOffset(featureLayer);
        mapView.addLayer(featureLayer);
        return featureLayer;
    }

    /**
     * True only after the current planar graph has reported LOAD_EDN.
     */
    public boolean checkoutMapLoaded() {
        return this.mapLoaded;
    }

    /**
     * Only builds the feature; it is not added to any layer.
     */
    public Feature createFeature(Feature.Builder featureBuilder) {
        return featureBuilder.build();
    }

    public Feature createFeature(Feature.Builder featureBuilder, FeatureLayer featureLayer) {
        Feature feature = featureBuilder.build();
        featureLayer.addFeature(feature);
        return feature;
    }

    /**
     * Duplicates are found with contains, so a listener registered twice is notified only once;
     * the remove methods likewise ignore listeners that were never added.
     */
    public void addOnChangePlanarGraph(OnChangePlanarGraph onChangePlanarGraph) {
        if (!onChangePlanarGraphs.contains(onChangePlanarGraph)) {
            onChangePlanarGraphs.add(onChangePlanarGraph);
        }
    }

    public void removeOnChangePlanarGraph(OnChangePlanarGraph onChangePlanarGraph) {
        if (onChangePlanarGraphs.contains(onChangePlanarGraph)) {
            onChangePlanarGraphs.remove(onChangePlanarGraph);
        }
    }

    public void addOnLoadStatusListener(OnLoadStatusListener onLoadingListener) {
        if (!onMapViewLoadingListeners.contains(onLoadingListener)) {
            onMapViewLoadingListeners.add(onLoadingListener);
        }
    }

    public void removeOnLoadStatusListener(OnLoadStatusListener onLoadingListener) {
        if (onMapViewLoadingListeners.contains(onLoadingListener)) {
            onMapViewLoadingListeners.remove(onLoadingListener);
        }
    }

    public void setOnDataSourceRequestError(OnDataSourceRequestError onDataSourceRequestError) {
        // Passing null restores the no-op default rather than storing null.
        this.onDataSourceRequestError = onDataSourceRequestError == null ? OnDataSourceRequestError.DEFAULt : onDataSourceRequestError;
    }

    /**
     * The chained callbacks in startWithMapID and requestPOIChildren read this field when each
     * stage runs, so swapping the source partway through sends the later stages to the new source.
     */
    public void setDataSource(DataSource source) {
        this.dataSource = source;
    }

    public DataSource dataSource() {
        return dataSource;
    }

    public MapView mapView() {
        return mapView;
    }

    /**
     * A cached reply counts as a success; any other state is reported as an error by the caller.
     */
    private boolean checkoutResourceState(ResourceState resourceState) {
        return resourceState == ResourceState.OK || resourceState == ResourceState.CACHE;
    }

    /**
     * mapLoaded is cleared before drawing so that checkoutMapLoaded stays false until the new
     * graph reports LOAD_EDN.
     */
    private void drawPlanarGraph(PlanarGraph planarGraph) {
        this.mapLoaded = false;
        this.planarGraph = planarGraph;
        mapView.drawPlanarGraph(planarGraph);
        mapView.start();
    }

}
