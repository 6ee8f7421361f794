/*
 * Beacon positioning as a PositioningManager with BleLocation results and no native manager
 * object. `start` either fetches beacons through `RestWsTest`, derives a Region and connects, or
 * reuses the cached list. Each group of `IterationTotalNo` scans becomes a native Point plus a
 * MapElement carrying `floor_id`, written into the reused `newLocation`. That update passes the
 * inherited Filter before a MOVE callback and is then copied into `oldLocation` for the next
 * round. `finalize` drops the element and both locations.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class BeaconPositioningManager extends PositioningManager<BleLocation> {
	/**
	 * Static counter; each constructor takes the current value as its element's "id" and then
	 * increments it, so the first instance gets 122 and the next 123.
	 */
	public static long location_id = 122;
	protected ArrayList<MyBeacon> tmpBeacons = null;
	protected int scanTime = 900;
	protected int waitTime = 0;
	private Algorithm algorithm = null;
	private int QueNO = 20;
	private int scanCount = 0;
	private int IterationTotalNo = 2;
	private double PositionX = 0.0D;
	private double PositionY = 0.0D;
	private double PositionZ = 0.0D;
	/**
	 * Set true only after a successful fetch, so a later `start` reuses `tmpBeacons` instead of
	 * fetching again.
	 */
	private boolean isBeacon = false;
	BeaconFilter beaconFilter = BeaconFilter.DEFAULT;
	private Context context;
	private long mapId;
	private String appKey;
	protected BeaconManager beaconManager;
	protected Region region;
	private HandlerThread handlerThread;
	private BleLocation oldLocation = null;
	private BleLocation newLocation = null;
	/**
	 * A single MapElement is reused for every update; its "id" entry is set once in the
	 * constructor.
	 */
	private MapElement element;

	protected BeaconPositioningManager(Context context) {
		// Ptr.NULLPTR means the base Ref has no native manager. In this constructor `newLocation`
		// and `oldLocation` stay null.
		super(Ptr.NULLPTR);
		this.context = context;
		this.beaconManager = new BeaconManager(context);
		this.element = new MapElement();
		this.element.addElement("id", new BasicElement(location_id++));
	}

	public BeaconPositioningManager(Context context, long mapId, String appKey, Region region, String postUrl) {
		super(Ptr.NULLPTR);
		this.context = context;
		this.appKey = appKey;
		this.mapId = mapId;
		// Without a region, a placeholder with zero major and minor is used until a fetched list
		// replaces it.
		this.region = region == null ? new Region("", new String(new char[32]), 0, 0) : region;
		this.beaconManager = new BeaconManager(context);
		// Writes a static field shared by all instances.
		RestWsTest.PROTOBUF_URL = postUrl;
		this.element = new MapElement();
		this.element.addElement("id", new BasicElement(location_id++));
		// Both BleLocation objects are created once here and reset on each update rather than
		// replaced.
		this.newLocation = new BleLocation();
		this.oldLocation = new BleLocation();
		this.handlerThread = new HandlerThread("beacon_post_server");
		this.handlerThread.start();
		// Replaces the default Filter with a PostServerFilter that is given a Handler on the
		// background thread's looper. It is consulted before each MOVE unless `setFilter` replaces
		// it.
		this.filter = new PostServerFilter("http://location.mapsdk.example/bluetooth/", context, appKey, new Handler(this.handlerThread.getLooper()));
	}

	public BeaconPositioningManager(Context context, long mapId, String appKey, Region region) {
		this(context, mapId, appKey, region, RestWsTest.PROTOBUF_URL);
	}

	public BeaconPositioningManager(Context context, String appKey) {
		this(context, 0L, appKey, null, RestWsTest.PROTOBUF_URL);
	}

	public BeaconPositioningManager(Context context, long mapId, String appKey) {
		this(context, mapId, appKey, null);
	}

	public void setBeaconFilter(BeaconFilter filter) {
		this.beaconFilter = filter == null ? BeaconFilter.DEFAULT : filter;
	}

	@Override
	public void start() {
		this.beaconManager.setForegroundScanPeriod(this.scanTime, this.waitTime);
		// START is reported before either setup path runs.
		this.listener.onLocationChange(LocationStatus.START, null, null);
		// Restart path: the ranging listener is installed before connecting. The fetch path below
		// connects first and installs the listener afterwards.
		if(this.isBeacon && this.tmpBeacons.size() > 0) {
			starRangingListener();
			connectToService();
		} else {
			try {
				RestWsTest.get(context, mapId, appKey, new RequestCallBack2() {
					
					public void onError(int errorCode) {
						BeaconPositioningManager.this.listener.onLocationChange(LocationStatus.ERROR, null, null);
					}

					@Override
					public void onComplete(JSONArray beacons) {
						try {
							// Replaces any cached list with the parsed one.
							BeaconPositioningManager.this.tmpBeacons = MyBeacon.parseBluTollthVo(beacons);
							if(BeaconPositioningManager.this.tmpBeacons != null && BeaconPositioningManager.this.tmpBeacons.size() > 0) {
								MyBeacon first = BeaconPositioningManager.this.tmpBeacons.get(0);
								// If every beacon has the same major, the region is narrowed to
								// it. Mixed majors, for example 3, 3, 5, give -1 and a null major.
								// The UUID comes from the first beacon.
								int major = first.getMajor();
								Iterator<MyBeacon> it = tmpBeacons.iterator();
								while (it.hasNext()) {
									MyBeacon beacon = it.next();
									if (major != beacon.getMajor()) {
										major = -1;
									}
								}
					            BeaconPositioningManager.this.region = new Region("", first.getUUID(), major == -1 ? null : major, null);
								BeaconPositioningManager.this.connectToService();
							} else {
								BeaconPositioningManager.this.listener.onLocationChange(LocationStatus.ERROR, null, null);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							BeaconPositioningManager.this.listener.onLocationChange(LocationStatus.ERROR, null, null);
							return;
						}

						// Reached only with a parsed, non-empty list, so ranging is set up on it.
						BeaconPositioningManager.this.isBeacon = true;
						BeaconPositioningManager.this.starRangingListener();
					}
				});
			} catch (Exception e) {
				// Errors while issuing the request are only printed; no ERROR callback is made.
				e.printStackTrace();
			}
		}
	}

	protected void starRangingListener() {
		this.initAlgorithm();
		this.beaconManager.setRangingListener(new BeaconManager.RangingListener() {
			public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
				BeaconPositioningManager.this.algorithm.accumulateData(beacons);
				++BeaconPositioningManager.this.scanCount;
                    // Data accumulates on every callback, but a position is computed only every
                    // `IterationTotalNo` callbacks, after which `scanCount` resets to 0.
                    if(BeaconPositioningManager.this.scanCount >= BeaconPositioningManager.this.IterationTotalNo) {
                        BeaconPositioningManager.this.scanCount = 0;
                        BeaconPositioningManager.this.algorithm.preprocessBeacons();
                        BeaconPositioningManager.this.PositionX = BeaconPositioningManager.this.algorithm.getPositionX();
                        BeaconPositioningManager.this.PositionY = BeaconPositioningManager.this.algorithm.getPositionY();
                        BeaconPositioningManager.this.PositionZ = BeaconPositioningManager.this.algorithm.getPositionFloor();
                        Log.v("dev", "PositionX+" + BeaconPositioningManager.this.PositionX + "PositionY!!=" + BeaconPositioningManager.this.PositionY + "PositionZ=" + BeaconPositioningManager.this.PositionZ);
                        // Any coordinate equal to 0.0, including floor 0, skips the update, and
                        // `oldLocation` stays as it was.
                        if(BeaconPositioningManager.this.PositionX != 0.0D && BeaconPositioningManager.this.PositionY != 0.0D && BeaconPositioningManager.this.PositionZ != 0.0D) {
                            Point point = GeometryFactory.createPoint(new Coordinate(BeaconPositioningManager.this.PositionX, BeaconPositioningManager.this.PositionY));
                            BeaconPositioningManager.this.element.obtain();
                            // The floor is truncated to a long, so 1.9 is stored as 1.
                            BeaconPositioningManager.this.element.addElement("floor_id", new BasicElement((long)BeaconPositioningManager.this.PositionZ));
                            // `Location.reset` hands ownership of both `point` and `element` to
                            // the native side, and a new Point is created for each update.
                            BeaconPositioningManager.this.newLocation.reset(point, BeaconPositioningManager.this.element);
                            // A true result from the filter suppresses only the callback;
                            // `oldLocation` is still updated below.
                            if(!BeaconPositioningManager.this.filter.filter(BeaconPositioningManager.this.oldLocation, BeaconPositioningManager.this.newLocation)) {
                                // The listener receives the same two objects on every update, and
                                // the next update overwrites them.
                                BeaconPositioningManager.this.listener.onLocationChange(LocationStatus.MOVE, BeaconPositioningManager.this.oldLocation, BeaconPositioningManager.this.newLocation);
                            }

                            Coordinate coordinate = BeaconPositioningManager.this.newLocation.getPoint().getCoordinate();
                            // Copies the coordinates into a new Point instead of passing the one
                            // already handed to `newLocation`. As a result, on the next round
                            // `oldLocation` holds this update.
                            BeaconPositioningManager.this.oldLocation.reset(GeometryFactory.createPoint(new Coordinate(coordinate.getX(), coordinate.getY())), BeaconPositioningManager.this.element);
                        }
                    }

			}
		});
	}

	protected void connectToService() {
		this.beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				try {
					// Uses `region` as it stands when the service becomes ready; a RemoteException
					// is reported as ERROR.
					BeaconPositioningManager.this.beaconManager.startRanging(BeaconPositioningManager.this.region);
				} catch (RemoteException e) {
					if (listener != null) listener.onLocationChange(LocationStatus.ERROR, null, null);
				}
			}
		});
	}

	public void stop() {
		if(this.beaconManager != null) {
			try {
				this.listener.onLocationChange(LocationStatus.STOP, null, null);
				// STOP is reported first. `isBeacon` is not cleared, so the next `start` reuses
				// the cached beacons.
				this.beaconManager.stopRanging(this.region);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Outside the try, so `disconnect` runs even when `stopRanging` throws.
			this.beaconManager.disconnect();
		}
	}

	public void close() {
		this.listener.onLocationChange(LocationStatus.CLOSE, null, null);
		// After CLOSE, events go to DEFAULT and are ignored.
		this.listener = OnLocationChangeListener.DEFAULT;
		this.handlerThread.quit();
	}

	protected void finalize() throws Throwable {
		if(this.element != null) {
			// Native objects are dropped only when the garbage collector finalizes this manager.
			this.element.drop();
		}
		this.preStop();
	}

	private void preStop() {
		// Null checks are needed because the protected constructor never creates the two
		// locations.
		if(this.oldLocation != null) {
			this.oldLocation.drop();
		}

		if(this.newLocation != null) {
			this.newLocation.drop();
		}

	}

	private void initAlgorithm() {
		this.algorithm = new Algorithm(this.context);
		this.algorithm.setPackageName(this.context.getPackageName());
		this.algorithm.setLimit(50, -50);
		this.algorithm.setQueueNO(this.QueNO);
		// Beacons for which `beaconFilter` returns true are excluded. The filter is applied each
		// time the algorithm is rebuilt, which happens on every ranging setup.
		ArrayList<MyBeacon> filtration = new ArrayList<>();
		Iterator<MyBeacon> it = tmpBeacons.iterator();
		while (it.hasNext()) {
            MyBeacon beacon = it.next();
			if(!BeaconPositioningManager.this.beaconFilter.filter(beacon)) {
				filtration.add(beacon);
			}
		}

		this.algorithm.setAllBeacons(filtration);
	}

	/**
	 * Returning true drops a beacon from positioning; DEFAULT keeps all beacons.
	 */
	public interface BeaconFilter {
		BeaconFilter DEFAULT = new BeaconFilter() {
			@Override
			public boolean filter(MyBeacon beacon) {
				return false;
			}
		};

		boolean filter(MyBeacon beacon);
	}
}
