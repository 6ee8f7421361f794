/*
 * Turns BLE beacon ranging into x, y and floor positions for a listener. `start` uses a preset
 * beacon list or fetches one through `RestWsTest`. `preStart` then derives a scan Region, connects
 * to the beacon service and installs a ranging listener. Each scan feeds `Algorithm`; every
 * `IterationTotalNo` scans a position is computed, and a non-zero result is sent as a MOVE
 * callback. The shared state that ties the steps together is `tmpBeacons`, `isBeacon`, `scanCount`
 * and the old/new location pair.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BeaconLocationManager {
	public static long location_id = 122;
	/**
	 * When this is null at `start`, the list is fetched from the server; `setBeaconContext` can
	 * preset it.
	 */
	protected List<MyBeacon> tmpBeacons = null;
	/**
	 * Passed with `waitTime` to `setForegroundScanPeriod` on each `start`.
	 */
	protected int scanTime = 900;
	protected int waitTime = 0;
	private Algorithm algorithm = null;
	private int QueNO = 20;
	private int scanCount = 0;
	/**
	 * With 2, a position is computed on every second ranging callback.
	 */
	private int IterationTotalNo = 2;
	private double PositionX = 0.0D;
	private double PositionY = 0.0D;
	private double PositionZ = 0.0D;
	/**
	 * Set true in `preStart` and false in `stop`; while true, `start` does nothing.
	 */
	private boolean isBeacon = false;
	protected OnLocationChangeListener listener = OnLocationChangeListener.DEFAULT;
	BeaconFilter beaconFilter = BeaconFilter.DEFAULT;
	private Context context;
	private long mallId;
	private String appKey;
	protected BeaconManager beaconManager;
	protected Region region;
	private HandlerThread handlerThread;
	private Location oldLocation = null;
	private Location newLocation = null;

	/**
	 * Leaves `mallId` at 0 and `appKey`, `region` and `handlerThread` null.
	 */
	protected BeaconLocationManager(Context context) {
		this.context = context;
		this.beaconManager = new BeaconManager(context);
	}

	public BeaconLocationManager(Context context, long mallId, String appKey, Region region, String postUrl) {
		this.context = context;
		this.appKey = appKey;
		this.mallId = mallId;
        // Without a region, a placeholder with zero major and minor is used until `preStart`
        // replaces it.
        this.region = region == null ? new Region("", new String(new char[32]), 0, 0) : region;
		this.beaconManager = new BeaconManager(context);
		// Writes a static field, so the URL applies to every instance, not only this one.
		RestWsTest.PROTOBUF_URL = postUrl;
		// Background thread started here and quit in `close`.
		this.handlerThread = new HandlerThread("beacon_post_server");
		this.handlerThread.start();
	}

	public BeaconLocationManager(Context context, long mallId, String appKey, Region region) {
		this(context, mallId, appKey, region, RestWsTest.PROTOBUF_URL);
	}

	public BeaconLocationManager(Context context, String appKey) {
		// Uses `mallId` 0 and no region.
		this(context, 0L, appKey, null, RestWsTest.PROTOBUF_URL);
	}

	public BeaconLocationManager(Context context, long mallId, String appKey) {
		this(context, mallId, appKey, null);
	}

	public void setOnLocationChangeListener(OnLocationChangeListener listener) {
		this.listener = listener == null ? OnLocationChangeListener.DEFAULT : listener;
	}

	public void setBeaconFilter(BeaconFilter filter) {
		this.beaconFilter = filter == null ? BeaconFilter.DEFAULT : filter;
	}

	public void setBeaconContext(List<MyBeacon> beacons) {
		this.tmpBeacons = beacons;
	}

	public void start() {
		if (!this.isBeacon) {
			this.beaconManager.setForegroundScanPeriod(this.scanTime, this.waitTime);
			// START is reported before the beacon list is fetched or ranging begins.
			this.listener.onLocationChange(LocationStatus.START, null, null);
			if(this.tmpBeacons == null) {
				try {
					RestWsTest.get(context, mallId, appKey, new RequestCallBack2() {
						
						// A failed request is reported only as ERROR; `isBeacon` stays false, so
						// `start` can be retried.
						public void onError(int errorCode) {
							BeaconLocationManager.this.listener.onLocationChange(LocationStatus.ERROR, null, null);
						}

						@Override
						public void onComplete(JSONArray beacons) {
							try {
								// The parsed list replaces any previous one, then the same setup
								// runs as for a preset list.
								BeaconLocationManager.this.setBeaconContext(MyBeacon.parseBluTollthVo(beacons));
								preStart();
							} catch (JSONException e) {
								e.printStackTrace();
								BeaconLocationManager.this.listener.onLocationChange(LocationStatus.ERROR, null, null);
							}
							
						}
					});
				} catch (Exception e) {
					// An exception while issuing the request is only printed; no ERROR callback is
					// made.
					e.printStackTrace();
				}
			} else {
				preStart();
			}
			
		}
	}

	protected void preStart() {
		// A null or empty list ends in ERROR and leaves `isBeacon` false.
		if(this.tmpBeacons != null && this.tmpBeacons.size() > 0) {
			this.isBeacon = true;
			MyBeacon first = this.tmpBeacons.get(0);
			// Keeps the shared major if every beacon has the same one. For example, majors 10, 10,
			// 10 give major 10, while 10, 10, 12 give -1, and the region then uses a null major.
			// The UUID always comes from the first beacon.
			int major = first.getMajor();
			Iterator<MyBeacon> it = tmpBeacons.iterator();
			while (it.hasNext()) {
				MyBeacon beacon = it.next();
				if (major != beacon.getMajor()) {
					major = -1;
				}
			}
            this.region = new Region("", first.getUUID(), major == -1 ? null : major, null);
			// Ranging is requested once the service is ready, and the listener is installed right
			// after the connect call.
			connectToService();
			starRangingListener();
		} else {
			this.listener.onLocationChange(LocationStatus.ERROR, null, null);
		}
	}

	protected void starRangingListener() {
		// Builds a fresh Algorithm from the current list on each call.
		this.initAlgorithm();
		this.beaconManager.setRangingListener(new BeaconManager.RangingListener() {
			public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
				// Every callback adds data, but a position is computed only when `scanCount`
				// reaches `IterationTotalNo`, which then resets it to 0.
				BeaconLocationManager.this.algorithm.accumulateData(beacons);
				++BeaconLocationManager.this.scanCount;
                    if(BeaconLocationManager.this.scanCount >= BeaconLocationManager.this.IterationTotalNo) {
                        BeaconLocationManager.this.scanCount = 0;
                        BeaconLocationManager.this.algorithm.preprocessBeacons();
                        BeaconLocationManager.this.PositionX = BeaconLocationManager.this.algorithm.getPositionX();
                        BeaconLocationManager.this.PositionY = BeaconLocationManager.this.algorithm.getPositionY();
                        BeaconLocationManager.this.PositionZ = BeaconLocationManager.this.algorithm.getPositionFloor();
                        Log.v("dev", "PositionX+" + BeaconLocationManager.this.PositionX + "PositionY!!=" + BeaconLocationManager.this.PositionY + "PositionZ=" + BeaconLocationManager.this.PositionZ);
                        // Any coordinate equal to 0.0, including floor 0, suppresses the MOVE
                        // callback.
                        if(BeaconLocationManager.this.PositionX != 0.0D && BeaconLocationManager.this.PositionY != 0.0D && BeaconLocationManager.this.PositionZ != 0.0D) {
                        	// On the first MOVE, `oldLocation` is still null.
                        	oldLocation = newLocation;
                            // The floor is truncated to a long, so 2.7 becomes 2.
                            newLocation = new Location(BeaconLocationManager.this.PositionX, BeaconLocationManager.this.PositionY, (long)BeaconLocationManager.this.PositionZ);
                            BeaconLocationManager.this.listener.onLocationChange(LocationStatus.MOVE, oldLocation, newLocation);
                            // Once this runs oldLocation equals newLocation, so the next callback's
                            // old value is this update.
                            oldLocation = newLocation;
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
					// Uses whatever `region` holds when the service is ready; a RemoteException
					// becomes ERROR.
					BeaconLocationManager.this.beaconManager.startRanging(BeaconLocationManager.this.region);
				} catch (RemoteException e) {
					if (listener != null) listener.onLocationChange(LocationStatus.ERROR, null, null);
				}
			}
		});
	}

	public void stop() {
		try {
			if(this.beaconManager != null) {
				// Clearing the flag lets a later `start` run setup again.
				this.isBeacon = false;
				this.listener.onLocationChange(LocationStatus.STOP, null, null);
				// If `stopRanging` throws, `disconnect` is skipped because both are in the same
				// try.
				this.beaconManager.stopRanging(this.region);
				this.beaconManager.disconnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// CLOSE is the last event the current listener receives; after this, callbacks go to
		// DEFAULT and are dropped.
		this.listener.onLocationChange(LocationStatus.CLOSE, null, null);
		this.listener = OnLocationChangeListener.DEFAULT;
		this.handlerThread.quit();
	}

	private void initAlgorithm() {
		this.algorithm = new Algorithm(this.context);
		this.algorithm.setPackageName(this.context.getPackageName());
		this.algorithm.setLimit(50, -50);
		this.algorithm.setQueueNO(this.QueNO);
		// Beacons for which `beaconFilter` returns true are left out of the list given to the
		// algorithm.
		ArrayList<MyBeacon> filtration = new ArrayList<>();
		Iterator<MyBeacon> it = tmpBeacons.iterator();
		while (it.hasNext()) {
            MyBeacon beacon = it.next();
			if(!BeaconLocationManager.this.beaconFilter.filter(beacon)) {
				filtration.add(beacon);
			}
		}

		this.algorithm.setAllBeacons(filtration);
	}

	/**
	 * Returning true excludes the beacon from positioning; DEFAULT keeps every beacon.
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

	public enum LocationStatus {
		START(0),
		STOP(1),
		CLOSE(2),
		MOVE(3),
		ENTER(4),
		OUT(5),
		HEART_BEAT(6),
		ERROR(7);

		int state;

		/**
		 * An unknown code returns ERROR.
		 */
		public static LocationStatus getState(int state) {
			LocationStatus[] statuses = values();
			int length = statuses.length;

			for(int i = 0; i < length; ++i) {
				LocationStatus status = statuses[i];
				if(status.state == state) {
					return status;
				}
			}

			return ERROR;
		}

		private LocationStatus(int state) {
			this.state = state;
		}

		public int getState() {
			return this.state;
		}
	}

	/**
	 * Receives the util Location type. DEFAULT ignores every event, and
	 * `setOnLocationChangeListener` falls back to it on null.
	 */
	public interface OnLocationChangeListener {
		BeaconLocationManager.OnLocationChangeListener DEFAULT = new OnLocationChangeListener() {
			@Override
			public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {
			}
		};

		void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation);
	}
}
