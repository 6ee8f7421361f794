/*
 * Turns BLE beacon ranging results and accelerometer samples into position updates through a
 * LocationAlgorithm, and reports each state change to a listener. start() either uses a beacon
 * list already given to setBeaconContext or fetches one through RestWsTest. preStart() then builds
 * a scan region and binds to the AltBeacon BeaconManager, whose connect callback starts
 * accelerometer sampling and ranging. onSensorChanged queues accelerometer events, and each
 * ranging callback drains that queue, feeds the beacons and samples to the algorithm and sends any
 * result with nonzero x, y and floor as MOVE. stop() undoes the scan and sensor registration;
 * close() also frees the config and algorithm, after which ranging results are ignored.
 */
package com.obrilio.nagrand.position.ble;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.RemoteException;

import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Location;
import com.obrilio.rtls.beacon.AccelerationSignalPair;
import com.obrilio.rtls.beacon.AccelerationSignalPairVector;
import com.obrilio.rtls.beacon.BeaconVector;
import com.obrilio.rtls.beacon.LocationAlgorithm;
import com.obrilio.rtls.beacon.LocationBeacon;
import com.obrilio.rtls.beacon.LocationBeaconVector;
import com.obrilio.rtls.beacon.OrientationSignalPair;
import com.obrilio.rtls.beacon.StringValueMap;
import com.obrilio.rtls.beacon.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * RTLS固定算法
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE) public class RTLSBeaconLocationManager
    implements SensorEventListener, BeaconConsumer, RangeNotifier {
    /**
     * Beacon map handed to algorithm.Initialize; it is replaced by each setBeaconContext call and
     * cleared, deleted and nulled by stop().
     */
    private BeaconVector beaconContext;
    /**
     * Unfiltered beacon list as last given to setBeaconContext; while it is null, start() fetches
     * the list from the server instead of binding at once.
     */
    protected          List<MyBeacon>  tmpBeacons = null;
    protected          int             scanTime   = 900;
    protected          int             waitTime   = 0;
    /**
     * Set by preStart() and cleared by stop(), so a second start() while running does nothing.
     */
    private            boolean         isBeacon   = false;
    protected          OnLocationChangeListener listener = OnLocationChangeListener.DEFAULT;
    BeaconFilter beaconFilter = BeaconFilter.DEFAULT;
    /**
     * Previous and current positions passed to the listener on each MOVE.
     */
    private Location oldLocation = null;
    private Location newLocation = null;

    public interface BeaconFilter {
        /**
         * Returning true drops the beacon from the context built in setBeaconContext; the DEFAULT
         * filter keeps every beacon.
         */
        boolean filter(MyBeacon beacon);

        BeaconFilter DEFAULT = new BeaconFilter() {

            @Override
            public boolean filter(MyBeacon beacon) {
                return false;
            }
        };
    }

    /**
     * 定位状态
     */
    public enum LocationStatus {
        START(0), STOP(1), CLOSE(2), MOVE(3), ENTER(4), OUT(5), HEART_BEAT(6), ERROR(7);
        int state;

        public int getState() {
            return state;
        }

        LocationStatus(int state) {
            this.state = state;
        }

        /**
         * Linear search over the constants by their numeric code, so getState(3) returns MOVE and
         * an unknown code such as 99 falls back to ERROR.
         */
        public static LocationStatus getState(int state) {
            for (LocationStatus status : LocationStatus.values()) {
                if (status.state == state) {
                    return status;
                }
            }
            return ERROR;
        }
    }

    /**
     * 状态改变监听
     */
    public interface OnLocationChangeListener {
        /**
         * Called with null locations for every status except MOVE.
         */
        public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation);

        OnLocationChangeListener DEFAULT = new OnLocationChangeListener() {

            @Override
            public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {
            }
        };
    }

    private android.content.Context                      context;
    private String                                       appKey;
    private long                                         mallId;
    protected org.altbeacon.beacon.Region                region;
    private org.altbeacon.beacon.BeaconManager           beaconManager;
    private StringValueMap                               config;
    LocationAlgorithm                                    algorithm;
    private SensorManager                                sensorManager;

    @TargetApi(Build.VERSION_CODES.CUPCAKE) public RTLSBeaconLocationManager(android.content.Context context,
        long mallId, String appKey, org.altbeacon.beacon.Region region, String url) {
        this.context = context;
        this.appKey = appKey;
        this.mallId = mallId;
        // A null region becomes one with an empty id and no identifiers, which AltBeacon treats as
        // matching any beacon; preStart() later replaces it.
        this.region = region == null ? (new org.altbeacon.beacon.Region("", new ArrayList<Identifier>())) : region;

        this.beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(context);

        // Layout in AltBeacon syntax: a two-byte matcher at bytes 2-3, identifiers at bytes 4-19,
        // 20-21 and 22-23, and the power byte at 24; didRangeBeaconsInRegion reads the second and
        // third identifiers as ints.
        this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Tuning values read by LocationAlgorithm when it is built on the next step, so any change
        // must be made before that constructor runs.
        this.config = new StringValueMap();
        this.config.add("measured_power", new Value(-59));
        this.config.add("min_rssi", new Value(-75));
        this.config.add("max_distance", new Value(8.0));
        this.config.add("measured_power", new Value(-59));
        this.config.add("floor_count", new Value(5));
        this.config.add("initial_covar", new Value(10.0));
        this.config.add("walk_expiration", new Value(3000));
        this.config.add("floor_detector.name", new Value("atmos_pressure"));
        this.config.add("headding_calculate.name", new Value("headding_offset"));
        this.config.add("location_calculator.name", new Value("inertial"));
        this.config.add("posture_calculator.name", new Value("gyro"));
        this.config.add("step_counter.name", new Value("windowed_peak_detect"));
        this.config.add("step_length_calculator.name", new Value("constant"));
        this.config.add("walk_detector.name", new Value("magnitude_threshold"));
        this.config.add("walk_detector.magnitude_thresh", new Value(10.5));

        this.config.add("step_counter.peak_valley_update_thresh", new Value(1.3));
        this.config.add("step_counter.min_peak_valley_thresh", new Value(0.6));
        this.config.add("step_counter.max_peak_valley_thresh", new Value(4.0));
        this.config.add("step_counter.min_peak_thresh", new Value(10.5));
        this.config.add("step_counter.max_peak_thresh", new Value(12.5));
        this.config.add("step_counter.min_valley_thresh", new Value(7.6));
        this.config.add("step_counter.max_valley_thresh", new Value(9.5));
        this.config.add("step_counter.min_peak_valley_stamp_thresh", new Value((long) 200));
        this.config.add("step_counter.max_peak_valley_stamp_thresh", new Value((long) 1000));
        this.config.add("step_counter.min_peak_stamp_thresh", new Value((long) 500));
        this.config.add("step_counter.max_peak_stamp_thresh", new Value((long) 2000));
        this.config.add("step_counter.min_valley_stamp_thresh", new Value((long) 500));
        this.config.add("step_counter.max_valley_stamp_thresh", new Value((long) 2000));
        this.config.add("step_counter.kalman_filter_status", new Value(false));

        algorithm = new LocationAlgorithm(this.config);
        // PROTOBUF_URL is static, so each new instance changes the URL for all instances,
        // including those built by the shorter constructors, which pass the current value back.
        RestWsTest.PROTOBUF_URL = url;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A concurrent queue, because onSensorChanged adds samples while didRangeBeaconsInRegion
        // polls them.
        sensorDatas = new ConcurrentLinkedQueue<>();
    }

    public RTLSBeaconLocationManager(android.content.Context context, long mallId, String appKey) {
        this(context, mallId, appKey, null);
    }

    public RTLSBeaconLocationManager(android.content.Context context, long mallId, String appKey,
        org.altbeacon.beacon.Region region) {
        this(context, mallId, appKey, region, RestWsTest.PROTOBUF_URL);
    }

    public RTLSBeaconLocationManager(android.content.Context context, String appKey) {
        this(context, 0, appKey, null, RestWsTest.PROTOBUF_URL);
    }

    /**
     * 设置状态监听
     *
     * @param listener 监听器
     */
    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        // Null is replaced by the no-op DEFAULT, so later calls on listener never need a null
        // check.
        this.listener = listener == null ? OnLocationChangeListener.DEFAULT : listener;
    }

    public void setBeaconFilter(BeaconFilter beaconFilter) {
        this.beaconFilter = beaconFilter == null ? BeaconFilter.DEFAULT : beaconFilter;
    }

    /**
     * Runs after beaconManager.bind(this) in preStart(); ranging uses the region preStart() just
     * built.
     */
    @Override public void onBeaconServiceConnect() {
        try {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
            this.beaconManager.addRangeNotifier(this);
            this.beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onLocationChange(LocationStatus.ERROR, null, null);
            }
        }
    }

    /**
     * The next three methods meet the BeaconConsumer contract by handing service binding to the
     * wrapped context.
     */
    @Override public Context getApplicationContext() {
        return this.context.getApplicationContext();
    }

    @Override public void unbindService(ServiceConnection serviceConnection) {
        this.context.unbindService(serviceConnection);
    }

    @Override public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return this.context.bindService(intent, serviceConnection, flags);
    }

    /**
     * Synchronized with close(), so the algorithm cannot be freed while a ranging pass is using
     * it.
     */
    @Override public synchronized void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> collection,
        org.altbeacon.beacon.Region region) {
        // After close() the algorithm is null, so later ranging results are dropped.
        if (algorithm == null) {
            return;
        }
        LocationBeaconVector locationBeacons = new LocationBeaconVector();
        for (org.altbeacon.beacon.Beacon beacon : collection) {
            LocationBeacon locationBeacon = new LocationBeacon(beacon.getId1().toString(), beacon.getId2().toInt(),
                beacon.getId3().toInt(), beacon.getRssi(), beacon.getDistance());
            locationBeacons.add(locationBeacon);
        }

        long stamp = System.currentTimeMillis();
        AccelerationSignalPairVector accelerations = new AccelerationSignalPairVector();
        // Drains at most 51 samples per pass, because the size is checked before each add; any
        // newer samples wait for the next pass.
        while (!sensorDatas.isEmpty() && accelerations.getSize() <= 50) {
            SensorData sample = sensorDatas.poll();
            accelerations.add(new AccelerationSignalPair(sample.x, sample.y, sample.z, sample.time));
        }
        // A fixed orientation pair stamped with the current time is pushed before the acceleration
        // batch.
        OrientationSignalPair orientationSignal = new OrientationSignalPair(2, 45, 2, stamp);
        algorithm.PushSignalPair(orientationSignal);
        algorithm.PushSignalPair(accelerations);

        StringValueMap location = algorithm.Location(locationBeacons);
        Value x = location.get("x");
        Value y = location.get("y");
        Value floorId = location.get("floorId");

        double positionX = x.getDouble();
        double positionY = y.getDouble();
        // The floor is read as a long and kept in a double, so it can be tested for zero together
        // with x and y.
        double positionZ = floorId.getLong();

        // A zero in x, y or floor is treated as no fix, and the listener is not called.
        if (positionX != 0 && positionY != 0 && positionZ != 0){
            oldLocation = newLocation;
            newLocation = new Location(positionX, positionY, (long) positionZ);
            listener.onLocationChange(LocationStatus.MOVE, oldLocation, newLocation);
            // After the callback, both fields point to the same Location, and the next fix moves
            // it into oldLocation.
            oldLocation = newLocation;
        }
        // Each wrapper built in this pass is explicitly deleted; the vectors are cleared first.
        location.delete();
        orientationSignal.delete();
        locationBeacons.clear();
        locationBeacons.delete();
        accelerations.clear();
        accelerations.delete();

    }

    static class SensorData{
        public double x,y,z;
        public long time;
        public SensorData(double x,double y,double z,long time){
            this.x=x;
            this.y=y;
            this.z=z;
            this.time = time;
        }
    }

    private Queue<SensorData> sensorDatas;

    /**
     * 设置Beacon的描述，设置后可以快速启动
     *
     * @param beacons Beacon描述列表
     */
    public void setBeaconContext(List<MyBeacon> beacons) {
        this.tmpBeacons = beacons;
        List<MyBeacon> beaconList = new ArrayList<>();
        // Keeps the beacons the filter does not reject, while tmpBeacons keeps the full list for
        // preStart().
        for (MyBeacon beacon : tmpBeacons) {
            if (!beaconFilter.filter(beacon)) {
                beaconList.add(beacon);
            }
        }

        // The previous map is cleared and deleted before it is replaced.
        if (beaconContext != null) {
            beaconContext.clear();
            beaconContext.delete();
        }
        beaconContext = new BeaconVector();

        // Each kept beacon is copied with its UUID, major, minor, floor and x/y position.
        for (MyBeacon beacon : beaconList) {
            com.obrilio.rtls.beacon.Beacon b = new com.obrilio.rtls.beacon.Beacon(beacon.getUUID(), beacon.getMajor(),
                beacon.getMinor(), beacon.getFloor(), beacon.getPosition().getX(),
                beacon.getPosition().getY());
            beaconContext.add(b);
        }

        algorithm.Initialize(beaconContext);
    }

    /** 开始定位 */
    public void start() {
        // When tmpBeacons is null, the beacon list is fetched with mallId and appKey; on success
        // it is installed and preStart() runs, a JSON parse error reports ERROR, and an exception
        // thrown by the request call itself is only printed.
        if (!isBeacon) {
            listener.onLocationChange(LocationStatus.START, null, null);
            if (tmpBeacons == null) {
                try {
                    RestWsTest.get(context, mallId, appKey, new RequestCallBack2() {

                        @Override public void onError(int errorCode) {
                            listener.onLocationChange(LocationStatus.ERROR, null, null);
                        }

                        @Override public void onComplete(JSONArray beacons) {
                            try {
                                setBeaconContext(MyBeacon.parseBluTollthVo(beacons));
                                preStart();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onLocationChange(LocationStatus.ERROR, null, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                preStart();
            }
        }
    }

    /** 采集加速度数据 */
    @Override public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            // The whole queue is dropped once it holds more than 50 samples: with 51 queued, the
            // next event clears them and leaves a single new sample.
            if (sensorDatas.size() > 50){
                sensorDatas.clear();
            }
            sensorDatas.add(new SensorData(event.values[0],event.values[1],event.values[2],System.currentTimeMillis()));
        }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected void preStart() {
        // An empty or missing list reports ERROR and leaves isBeacon false, so start() can be
        // called again.
        if (tmpBeacons != null && tmpBeacons.size() > 0) {
            isBeacon = true;

            // The region uses the first beacon's UUID, which assumes all listed beacons share it.
            MyBeacon beacon = tmpBeacons.get(0);
            int major = beacon.getMajor();
            // 各Beacon的major不一致时标记为-1，不按major过滤
            for (MyBeacon myBeacon : tmpBeacons) {
                if (major != myBeacon.getMajor()) {
                    major = -1;
                }
            }
            // Example: majors 10, 10, 12 give -1, so the region has a null major and matches any
            // major; all 10s give a region fixed to major 10.
            this.region = new org.altbeacon.beacon.Region("", Identifier.parse(beacon.getUUID()), major == -1 ? null : Identifier.fromInt(major), null);
            // Binding leads to onBeaconServiceConnect, which starts sensors and ranging.
            beaconManager.bind(this);
        } else {
            listener.onLocationChange(LocationStatus.ERROR, null, null);
        }
    }

    /** 停止定位 */
    public void stop() {
        try {
            if (beaconManager != null) {
                // Clearing isBeacon lets a later start() run again.
                isBeacon = false;
                listener.onLocationChange(LocationStatus.STOP, null, null);
                sensorManager.unregisterListener(this);

                // Ranging is stopped and the service unbound only when the manager reports this
                // consumer bound or scheduled scan jobs enabled.
                if (beaconManager.isBound(this) || beaconManager.getScheduledScanJobsEnabled()) {
                    beaconManager.stopRangingBeaconsInRegion(region);
                    beaconManager.removeRangeNotifier(this);
                    beaconManager.unbind(this);
                }

                if (beaconContext != null) {
                    beaconContext.clear();
                    beaconContext.delete();
                    beaconContext = null;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** 关闭定位 */
    public synchronized void close() {
        // CLOSE goes to the current listener before it is reset, so the STOP sent by stop() goes
        // to the no-op DEFAULT.
        listener.onLocationChange(LocationStatus.CLOSE, null, null);
        this.listener = OnLocationChangeListener.DEFAULT;
        stop();

        // Config and algorithm are deleted and nulled; after this, ranging callbacks return early.
        if (config != null){
            config.clear();
            config.delete();
            config = null;
        }

        if (algorithm != null){
            algorithm.delete();
            algorithm = null;
        }

    }

}
