/*
 * Stands in for the iBeacons hanging in the building and for the phone's motion sensors. Each
 * beacon advertises iBeacon frames that the phone's BLE scanner (Robolectric's
 * ShadowBluetoothLeScanner) hears while the phone is within RANGE of it on its floor, with the RSSI
 * that its distance gives (log-distance model, MEASURED_POWER at 1 m). For the AltBeacon library,
 * whose scan job doesn't run here, it also does that job's part: it parses the heard frames with
 * the BeaconManager's parsers and hands each ranged region's beacons to its range notifiers. The
 * accelerometer and orientation sensors report a phone lying still. Used by BeaconServer, Launch
 * and the tests.
 */
package io.dcloud.H5E219DFF.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Beacons {
    public static final String BEACON_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    public static final int MEASURED_POWER = -59;
    /** How far a beacon is heard, m. */
    public static final double RANGE = 15;
    /** Advertising interval of the beacons, and the AltBeacon scan cycle, ms. */
    static final long INTERVAL = 100, ALTBEACON_CYCLE = 1100;

    /**
     * The beacons of each map of the engine's fixture: map id, major, minor, floor (planar graph)
     * id, x, y (map coordinates, m): map 2217 has four in F1's Cafe and three in F2's Cinema.
     */
    static final double[][] PLACED = {
            {2217, 10001, 1, 22171, 20, 20}, {2217, 10001, 2, 22171, 26, 20}, {2217, 10001, 3, 22171, 20, 26}, {2217, 10001, 4, 22171, 26, 26},
            {2217, 10001, 5, 22172, 20, 20}, {2217, 10001, 6, 22172, 26, 20}, {2217, 10001, 7, 22172, 23, 26},
    };

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Runnable advertising;

    /** The beacon list of a map, as the beacon server sends it. */
    public static JSONArray list(long mapId) {
        JSONArray list = new JSONArray();
        try {
            for (double[] b : PLACED) {
                if (b[0] == mapId) {
                    list.put(new JSONObject().put("uuid", BEACON_UUID).put("major", (int) b[1]).put("minor", (int) b[2])
                            .put("floorId", (long) b[3]).put("x", b[4]).put("y", b[5]));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Puts the phone at (x, y) on a floor of a map: from now on it hears the beacons there. */
    public static void placePhone(final Context context, final long mapId, final long floorId, final double x, final double y) {
        stop();
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final Sensor accelerometer = sensor(sensors, Sensor.TYPE_ACCELEROMETER), orientation = sensor(sensors, Sensor.TYPE_ORIENTATION);
        advertising = new Runnable() {
            long nextCycle = SystemClock.uptimeMillis() + ALTBEACON_CYCLE;
            final List<ScanResult> heard = new ArrayList<>();

            @Override
            public void run() {
                for (double[] b : PLACED) {
                    double d = Math.hypot(b[4] - x, b[5] - y);
                    if (b[0] != mapId || b[3] != floorId || d > RANGE) {
                        continue;
                    }
                    int rssi = (int) Math.round(MEASURED_POWER - 20 * Math.log10(Math.max(d, 0.1)));
                    ScanResult result = new ScanResult(adapter.getRemoteDevice(String.format(Locale.US, "C0:00:00:00:%02X:%02X", (int) b[1] & 0xFF, (int) b[2] & 0xFF)),
                            ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ReflectionHelpers.ClassParameter.from(byte[].class, frame((int) b[1], (int) b[2]))),
                            rssi, SystemClock.elapsedRealtimeNanos());
                    if (adapter.getBluetoothLeScanner() != null) {
                        // What the radio does: each running scan (none filters here) hears it.
                        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                    heard.add(result);
                }
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), accelerometer);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), orientation);
                if (SystemClock.uptimeMillis() >= nextCycle) {
                    nextCycle += ALTBEACON_CYCLE;
                    altBeaconCycle(context, heard);
                    heard.clear();
                }
                main.postDelayed(this, INTERVAL);
            }
        };
        main.post(advertising);
    }

    /** The phone leaves: nothing is heard any more. */
    public static void stop() {
        if (advertising != null) {
            main.removeCallbacks(advertising);
            advertising = null;
        }
    }

    /** What AltBeacon's scan job does at the end of a scan cycle. */
    private static void altBeaconCycle(Context context, List<ScanResult> heard) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        for (Region region : manager.getRangedRegions()) {
            List<org.altbeacon.beacon.Beacon> beacons = new ArrayList<>();
            for (ScanResult result : heard) {
                for (BeaconParser parser : manager.getBeaconParsers()) {
                    org.altbeacon.beacon.Beacon beacon = parser.fromScanData(result.getScanRecord().getBytes(), result.getRssi(), result.getDevice());
                    if (beacon != null) {
                        if (region.matchesBeacon(beacon) && !beacons.contains(beacon)) {
                            beacons.add(beacon);
                        }
                        break;
                    }
                }
            }
            for (RangeNotifier notifier : manager.getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(beacons, region);
            }
        }
    }

    /** Flags, then Apple manufacturer data: 0x02 0x15, UUID, major, minor, measured power. */
    static byte[] frame(int major, int minor) {
        UUID uuid = UUID.fromString(BEACON_UUID);
        return ByteBuffer.allocate(30).put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) MEASURED_POWER).array();
    }

    private static Sensor sensor(SensorManager sensors, int type) {
        Sensor sensor = sensors.getDefaultSensor(type);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(type);
            shadowOf(sensors).addSensor(sensor);
        }
        return sensor;
    }
}
