/*
 * Connects a positioning source, a route planner and the map view. The constructor wires three
 * callbacks. Route results fill a feature layer and set the naving flag. Floor changes from the
 * map update mapFloorId and point the planner at the new floor. Position events move the location
 * overlay and, once dynamic navigation has started, feed the planner. Orientation sensor readings
 * turn the overlay against the map's rotation. A typical call order is startUpdatingLocation,
 * navigateFromPoint, startDynamic once a route exists, then stopDynamic and close.
 */
package com.obrilio.nagrand.easyapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.DynamicNavigateParams;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.DynamicNavigationMode;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.navigate.OnDynamicNavigateListener;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.BeaconPositioningManager;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.overlay.LocationOverlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LBSManager implements SensorEventListener{

	/**
	 * REAL and MOCK are the values held in locationType and passed to listeners as the mode
	 * argument of onLBSLocationChange.
	 */
	public final static int REAL = 1;
	public final static int MOCK = 2;
	
	public final static int WIFI = 1;
	public final static int BLE = 2;

	private Context context;

	private List<OnNavigationListener> onNavigationListeners;

	private List<OnDynamicListener> onDynamicListeners;

	private List<OnLBSLocationChangeListener> onLBSLocationChangeListeners;

	/**
	 * Set by startDynamic() when no position is known yet; the next MOVE event clears it and
	 * starts the planner from that first position.
	 */
	private boolean waitLocationStartDynamicNavi = false;

	/**
	 * True after a successful route result and false after a route error; startDynamic and the
	 * per-position dynamic updates do nothing without it.
	 */
	private volatile boolean naving = false;

	/**
	 * Guards startUpdatingLocation and stopUpdatingLocation so that positioningManager.start and
	 * stop each run once per start/stop cycle.
	 */
	private volatile boolean isLocationStart;

	/**
	 * True between a successful startDynamic and stopDynamic; MOVE events only drive the planner
	 * while it is set.
	 */
	private volatile boolean isStartDynamicNavi = false;

	private int locationType;

	private NavigateManager navigateManager;

	private LocationOverlay locationOverlay;

	private DynamicNavigateParams dynamicNavigateParams;

	private FeatureLayer naviLayer;

	private PositioningManager<? extends Location> positioningManager;

	private String navigateLayerName = "navigate";

	/**
	 * Floor shown on the map, written only by the floor-change callback, so it stays 0 until the
	 * first change.
	 */
	private long mapFloorId;

	/**
	 * Floor from the latest MOVE event; comparing it with mapFloorId decides overlay visibility,
	 * dynamic updates and the automatic floor switch.
	 */
	private long userFloorId;

	private Coordinate userLocation;

	/**
	 * Zero turns snapping off; a positive value snaps positions within that distance onto the
	 * route and reports farther ones as leaving it.
	 */
	private float correctionRadius = 0.0f;

	private boolean autoChangeFloor = false;

	/**
	 * Created by startDynamic and cancelled by stopDynamic.
	 */
	private Timer refreshTimer;

	private final Map map;

	private MapView.OnChangePlanarGraph onChangePlanarGraph;
	private SensorManager sensorManager;

	public LBSManager(Map map, Context context, PositioningManager<? extends Location> positioningManager) {
		this.map = map;

		this.context = context;

		this.onNavigationListeners = new CopyOnWriteArrayList<>();

		this.onLBSLocationChangeListeners = new CopyOnWriteArrayList<>();

		this.onDynamicListeners = new CopyOnWriteArrayList<>();

		this.locationOverlay = new LocationOverlay(context, map.mapView(), 1000);
		// Runs after the overlay exists because the installed location callback draws on it.
		switchPostionType(positioningManager);

		// 初始化导航器
		navigateManager = new NavigateManager();

		navigateManager.setOnDynamicNavigateListener(new OnDynamicNavigateListener() {

			@Override
			public void onNavigate(DynamicNavigateWrapper dynamicNavigateWrapper) {
				// Wrapper updates that arrive before the map has loaded are dropped, not queued.
				if (map.checkoutMapLoaded()) {
					for (OnDynamicListener onDynamicListener : onDynamicListeners) {
						onDynamicListener.onDynamicChange(dynamicNavigateWrapper);
					}
					map.mapView().navigateOperate(dynamicNavigateWrapper.mNavigateMapOperate);
				}
			}
		});

		dynamicNavigateParams = new DynamicNavigateParams();
		dynamicNavigateParams.mDynamicNavigationMode = DynamicNavigationMode.FOLLOW;

		navigateManager.initParams(dynamicNavigateParams);

		navigateManager.setOnNavigateComplete(new NavigateManager.OnNavigateComplete() {

			@Override
			public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection featureCollection) {
				// Success states store and draw the route; error states clear naving so dynamic
				// navigation can't start; any other state is ignored.
				switch (state) {
					case OK:
					case SWITCH_NAVIGATE_SUCCESS:
					case CLIP_NAVIGATE_SUCCESS:
						naving = true;
						// The layer is created on the first route found if no floor change has
						// created it yet.
						if (naviLayer == null) {
							naviLayer = map.addFeatureLayer(navigateLayerName);
						}
						// Clearing first makes each new route replace the previous one instead of
						// adding to it.
						naviLayer.clearFeatures();
						naviLayer.addFeatures(featureCollection);
						for (OnNavigationListener onNavigationListener : onNavigationListeners) {
							onNavigationListener.onNavigateComplete(state, featureCollection);
						}
						break;
					case CLIP_NAVIGATE_ERROR:
					case NAVIGATE_REQUEST_ERROR:
					case NAVIGATE_REQUEST_TIMEOUT:
					case NAVIGATE_UNKNOWN_ERROR:
					case NAVIGATE_NOT_FOUND:
					case PLANARGRAPH_ERROR:
						naving = false;
						for (OnNavigationListener onNavigationListener : onNavigationListeners) {
							onNavigationListener.onNavigateError(state);
						}
						break;
					default:
						break;
				}

			}
		});
		onChangePlanarGraph = new MapView.OnChangePlanarGraph() {

			@Override
			public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph, long oldPlanarGraphId, long newPlanarGraphId) {
				mapFloorId = newPlanarGraphId;
				// The navigation layer is re-added on every floor change; a route found before the
				// first change adds it itself.
				naviLayer = map.addFeatureLayer(navigateLayerName);
				switchPlanarGraph(newPlanarGraphId);
			}
		};
		map.addOnChangePlanarGraph(onChangePlanarGraph);
	}

	public LBSManager(Map map, Context context, String mock) {
		this(map, context, new SinglePositioningManager(mock));
		this.locationType = REAL;
	}

	public LBSManager(Map map, Context context, long buildingId, String appId) {
		this(map, context, new BeaconPositioningManager(context, buildingId, appId));
		this.locationType = MOCK;
	}

	/**
	 * Replaces the position source and installs the listener below; locationType is left unchanged
	 * for types other than the two checked.
	 */
	public <T extends Location> void switchPostionType(PositioningManager<T> positioningManager) {
		this.positioningManager = positioningManager;

		if (positioningManager instanceof SinglePositioningManager) {
			locationType = REAL;
		} else if (positioningManager instanceof BeaconPositioningManager) {
			locationType = MOCK;
		}

		positioningManager.setOnLocationChangeListener(new PositioningManager.OnLocationChangeListener<T>() {

			@Override
			public void onLocationChange(PositioningManager.LocationStatus status, T preLocation, T location) {

				switch (status) {

				case START:
					// START puts the overlay at the origin, adds it to the map and registers the
					// orientation sensor at the fastest rate, which feeds onSensorChanged.
					locationOverlay.init(new double[]{0,0});
					map.addOverlay(locationOverlay);
				    sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);  
				    sensorManager.registerListener(LBSManager.this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_FASTEST);
					for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
						onLBSLocationChangeListener.onLBSLocationStart();
					}
					break;

				case STOP:
					// STOP unregisters the sensor and notifies listeners; CLOSE only unregisters.
					sensorManager.unregisterListener(LBSManager.this);
					for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
						onLBSLocationChangeListener.onLBSLocationEnd();
					}
					break;
				case CLOSE:
					sensorManager.unregisterListener(LBSManager.this);
					break;

				case ERROR:
					for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
						onLBSLocationChangeListener.onLBSLocationError(status);
					}
					break;

				case MOVE:
					DataElement properties = location.getProperties();
					// The floor comes from the location's properties, not from the point geometry.
					userFloorId = Location.floorId.get(properties);
					userLocation = location.getPoint().getCoordinate();
					// true when the user is on a different floor than the one shown
					boolean differentFloor = userFloorId != mapFloorId;
					if (map.checkoutMapLoaded()) {
						// Completes a startDynamic() call that had no position: the first position
						// is used once as the start point.
						if (waitLocationStartDynamicNavi) {
							waitLocationStartDynamicNavi = false;
							navigateManager.start(userLocation, userFloorId, 0);
						}
						if (isStartDynamicNavi) {
							// Dynamic updates need a route and the user on the displayed floor;
							// otherwise only the overlay and listeners are updated.
							if (naving && !differentFloor) {
								if (correctionRadius != 0) {

									// For example, with a radius of 5 a distance of 3 snaps the
									// position onto the route and updates the planner, while a
									// distance of 8 calls onLeaveNaviLine with 8 and skips the
									// update.
									double minDistanceByPoint = navigateManager.getMinDistanceByPoint(userLocation);
									if (minDistanceByPoint < correctionRadius) {
										userLocation = navigateManager.getPointOfIntersectioanByPoint(userLocation);
										navigateManager.dynamicNavigate(userLocation, userFloorId, 0);
									} else {
										for (OnDynamicListener onDynamicListener : onDynamicListeners) {
											onDynamicListener.onLeaveNaviLine(location, (float) minDistanceByPoint);
										}
									}
								} else {
									navigateManager.dynamicNavigate(userLocation, userFloorId, 0);
								}
							}
						}
						// View changes are posted to the overlay's thread; the map-loaded check is
						// repeated there because it may change before the runnable runs.
						locationOverlay.post(new Runnable() {

							@Override
							public void run() {
								if (differentFloor || !map.checkoutMapLoaded()) {
									locationOverlay.setVisibility(View.GONE);
								} else {
									locationOverlay.setVisibility(View.VISIBLE);
									Types.Point p = map.mapView().converToScreenCoordinate(userLocation.getX(), userLocation.getY());
									// The overlay is initialised at the screen point, then
									// animated to that same point.
									locationOverlay.init(p.x, p.y);

									locationOverlay.animTo(p.x, p.y);
									locationOverlay.setFloorId(userFloorId);
								}
							}
						});
					}

					// This check runs even when the map has not loaded.
					if (autoChangeFloor && differentFloor) {
						map.switchMapWithID(userFloorId);
					}

					// Listeners receive every MOVE event, whether or not the map is loaded or a
					// route exists.
					for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
						onLBSLocationChangeListener.onLBSLocationChange(location, locationType);
					}
					break;
				}

			}
		});

	}

	public void navigateFromPoint(Coordinate start, long startFloorID, Coordinate end, long endFloorID, long defaultFloor) {
		// Only the x and y of each coordinate are passed; both coordinates must be non-null.
		navigateManager.navigation(start.getX(), start.getY(), startFloorID, end.getX(), end.getY(), endFloorID, defaultFloor);
	}

	/**
	 * 切换数据图数据ID
	 *
	 * @param floorId 楼层ID
	 */
	public void switchPlanarGraph(long floorId) {
		navigateManager.switchPlanarGraph(floorId);
	}

	public void setNaviLayerName(String lineLayerName) {
		this.navigateLayerName = lineLayerName;
	}

	/**
	 * 清除导航路线
	 */
	public void clearNavigate() {
		navigateManager.clear();
	}

	public FeatureLayer getNaviLayer() {
		return naviLayer;
	}

	public void setNavigateMode(int mode) {
		// Updating the stored params too keeps the mode when setCorrectionRadius later reapplies
		// them.
		this.dynamicNavigateParams.mDynamicNavigationMode = mode;
		this.navigateManager.setNavigateMode(mode);
	}

	public void setCorrectionRadius(float correctionRadius) {
		this.correctionRadius = correctionRadius;
		// The radius also becomes the planner's maximum offset distance, and the whole parameter
		// set is reapplied.
		this.dynamicNavigateParams.mMaxOffsetDistance = correctionRadius;
		navigateManager.initParams(dynamicNavigateParams);
	}

	public void setDynamicNavigateParams(DynamicNavigateParams dynamicNavigateParams) {
		// Replaces the stored params; the correctionRadius field is not changed, so snapping in
		// MOVE events keeps using the earlier value.
		this.dynamicNavigateParams = dynamicNavigateParams;
		navigateManager.initParams(dynamicNavigateParams);
	}

	public void addOnNavigationListener(OnNavigationListener onNavigationListener) {
		// Null and duplicate listeners are ignored; the copy-on-write list lets callbacks iterate
		// over a snapshot while listeners are added or removed.
		if (onNavigationListener != null) {
			if (!onNavigationListeners.contains(onNavigationListener)) {
				onNavigationListeners.add(onNavigationListener);
			}
		}
	}

	public void removeOnNavigationListener(OnNavigationListener onNavigationListener) {
		if (onNavigationListener != null && onNavigationListeners.contains(onNavigationListener)) {
			onNavigationListeners.remove(onNavigationListener);
		}
	}

	public void addOnDynamicListener(OnDynamicListener onDynamicListener) {
		if (onDynamicListener != null) {
			if (!onDynamicListeners.contains(onDynamicListener)) {
				onDynamicListeners.add(onDynamicListener);
			}
		}
	}

	public void removeOnDynamicListener(OnDynamicListener onDynamicListener) {
		if (onDynamicListener != null && onDynamicListeners.contains(onDynamicListener)) {
			onDynamicListeners.remove(onDynamicListener);
		}
	}

	public void addOnLBSLocationChangeListener(OnLBSLocationChangeListener onLBSLocationChangeListener) {
		if (onLBSLocationChangeListener != null) {
			if (!onLBSLocationChangeListeners.contains(onLBSLocationChangeListener)) {
				onLBSLocationChangeListeners.add(onLBSLocationChangeListener);
			}
		}
	}

	public void removeOnLBSLocationChangeListener(OnLBSLocationChangeListener onLBSLocationChangeListener) {
		if (onLBSLocationChangeListener != null && onLBSLocationChangeListeners.contains(onLBSLocationChangeListener)) {
			onLBSLocationChangeListeners.remove(onLBSLocationChangeListener);
		}
	}

	public void autoChangeFloor(boolean autoChange) {
		this.autoChangeFloor = autoChange;
	}

	/**
	 * With a known position the planner starts from it at once. Otherwise startDynamic(null, 0, 0)
	 * only sets the started flag and timer, and the wait flag copies that flag, so the next MOVE
	 * event supplies the start point.
	 */
	public void startDynamic() {
		if (isLocationStart && userLocation != null) {
			startDynamic(userLocation, userFloorId, 0);
		} else {
			startDynamic(null, 0,0);
			waitLocationStartDynamicNavi = isStartDynamicNavi;
		}

	}

	public void startDynamic(Coordinate userLocation, long userFloorId, float userRotateAngle){
		// Does nothing without a route or when already started.
		if (!isStartDynamicNavi && naving) {
			isStartDynamicNavi = true;
			if (userLocation != null) {
				navigateManager.start(userLocation, userFloorId, userRotateAngle);
			}
			refreshTimer = new Timer();
			// Refreshes the overlay controller every 50 ms, starting immediately, on the Timer's
			// thread.
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					map.mapView().getOverlayController().refresh();
				}
			}, 0, 50);
		}
	}

	public void stopDynamic() {
		if (isStartDynamicNavi) {
			isStartDynamicNavi = false;
			// Also cancels a deferred start that is still waiting for a position.
			waitLocationStartDynamicNavi = false;
			navigateManager.stop();
			refreshTimer.cancel();
		}
	}

	public LocationOverlay locationOverlay() {
		return locationOverlay;
	}

	public void resume() {

		// Pause and resume are forwarded only while dynamic navigation is running.
		if(isStartDynamicNavi){
			navigateManager.resume();
		}
	}

	public void pause() {
		if(isStartDynamicNavi){
			navigateManager.pause();
		}
	}

	/*
	 * 开始定位
	 */
	public void startUpdatingLocation() {
		if (!isLocationStart) {
			isLocationStart = true;
			positioningManager.start();
		}
	}

	/*
	 * 停止定位
	 */
	public void stopUpdatingLocation() {
		if (isLocationStart) {
			isLocationStart = false;
			positioningManager.stop();
		}
	}

	
	public NavigateManager navigateManager(){
		return navigateManager;
	}

	public void setNavigateManager(NavigateManager navigateManager) {
		// The replacement does not receive the listeners or params that the constructor set on the
		// original manager.
		this.navigateManager = navigateManager;
	}

	public void close() {
		// Stops updates and dynamic navigation before closing the source, then detaches the
		// floor-change callback from the map.
		stopUpdatingLocation();
		stopDynamic();
		positioningManager.close();
		map.removeOnChangePlanarGraph(onChangePlanarGraph);
	}

	public interface OnDynamicListener {
		/**
		 * No-op implementation for callers that do not need these callbacks; the other two
		 * listener interfaces provide the same.
		 */
		public static OnDynamicListener DEFAULT = new OnDynamicListener() {
			@Override
			public void onLeaveNaviLine(Location location, float distance) {
			}

			@Override
			public void onDynamicChange(DynamicNavigateWrapper dynamicNavigateWrapper) {
			}
		};

		public void onLeaveNaviLine(Location location, float distance);

		public void onDynamicChange(DynamicNavigateWrapper dynamicNavigateWrapper);
	}

	public interface OnNavigationListener {
		public static OnNavigationListener DEFAULT = new OnNavigationListener() {
			@Override
			public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection collection) {
			}

			@Override
			public void onNavigateError(NavigateManager.NavigateState state) {
			}
		};

		public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection collection);

		public void onNavigateError(NavigateManager.NavigateState state);
	}

	public interface OnLBSLocationChangeListener {
		public static OnLBSLocationChangeListener DEFAULT = new OnLBSLocationChangeListener() {
			@Override
			public void onLBSLocationStart() {
			}

			@Override
			public void onLBSLocationEnd() {
			}

			@Override
			public void onLBSLocationChange(Location location, int mode) {
			}

			@Override
			public void onLBSLocationError(PositioningManager.LocationStatus error) {
			}
		};

		/**
		 * 定位开始回调函数
		 */
		public void onLBSLocationStart();

		/**
		 * 定位结束回调函数
		 */
		public void onLBSLocationEnd();

		/**
		 * 定位变化回调函数
		 *
		 * @param location 更新位置的回调
		 * @param mode     定位模式 通过定位模式可以获得定位到的对象
		 */
		public void onLBSLocationChange(Location location, int mode);

		/**
		 * 定位错误回调函数
		 */
		public void onLBSLocationError(PositioningManager.LocationStatus error);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are ignored until the map has loaded.
		if (locationOverlay != null && map.checkoutMapLoaded()) {
		     int sensorType = event.sensor.getType();
		     if(sensorType == Sensor.TYPE_ORIENTATION){
		           float value = event.values[0];
		           // The map's rotation is subtracted so the marker points the device's way on
		           // screen: a heading of 90 with the map rotated by 30 gives 60.
		           locationOverlay.setRotation(value-(float)map.mapView().getRotate());
		     }
		}
	}

}
