/*
 * Ranges iBeacons through Android's LE scanner. The scan callback parses each result and, when it
 * matches the current region, stores it in heard, so each beacon keeps only its latest reading. A
 * main-thread cycle empties heard every scanPeriod plus waitPeriod and hands that batch to the
 * ranging listener. startRanging needs Bluetooth on and stops any earlier ranging first;
 * stopRanging and disconnect cancel the cycle, stop the scan and drop readings not yet reported.
 */
package com.obrilio.nagrand.position.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ranges iBeacons over Android's BLE scan: every scan period it hands the beacons of the ranged
 * region that were heard in that period to the ranging listener, on the main thread.
 */
public class BeaconManager {
	/** iBeacon frames are Apple manufacturer data: 0x02 0x15, UUID[16], major[2], minor[2], power[1]. */
	private static final int APPLE = 0x004C;
	/**
	 * 2 prefix bytes + 16 UUID + 2 major + 2 minor + 1 power = 23 bytes, the shortest frame parse
	 * accepts.
	 */
	private static final int IBEACON_LENGTH = 23;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written on the scanner's callback thread and drained on the main thread, so both sides lock
	 * it; insertion order keeps the batch in first-heard order.
	 */
	private final Map<String, Beacon> heard = new LinkedHashMap<>();
	private long scanPeriod = 1000;
	private long waitPeriod = 0;
	private RangingListener rangingListener;
	private Region region;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Beacon beacon = parse(result);
			// region stays null until startRanging, so results before that are ignored.
			if (beacon != null && region != null && region.matches(beacon)) {
				synchronized (heard) {
					heard.put(MyBeacon.key(beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()), beacon);
				}
			}
		}
	};

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			List<Beacon> beacons;
			synchronized (heard) {
				// Copying and clearing under one lock splits readings cleanly: anything heard
				// after this goes into the next batch.
				beacons = new ArrayList<>(heard.values());
				heard.clear();
			}
			if (rangingListener != null) {
				rangingListener.onBeaconsDiscovered(region, beacons);
			}
			// The scan keeps running during the wait, so waitPeriod only lengthens each batch; new
			// periods take effect from the next repost.
			handler.postDelayed(this, scanPeriod + waitPeriod);
		}
	};

	public BeaconManager(Context context) {
		this.context = context;
	}

	public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
		this.scanPeriod = scanPeriodMillis;
		this.waitPeriod = waitTimeMillis;
	}

	public void setRangingListener(RangingListener listener) {
		this.rangingListener = listener;
	}

	/** The scanner needs no service here; it is ready once the main thread comes back to it. */
	public void connect(final ServiceReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady();
			}
		});
	}

	public void startRanging(Region region) throws RemoteException {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
			throw new RemoteException("Bluetooth LE is off");
		}
		// Stopping first keeps a second start from leaving two scans or two posted cycles.
		stopRanging(this.region);
		this.region = region;
		scanner = adapter.getBluetoothLeScanner();
		scanner.startScan(scanCallback);
		handler.postDelayed(cycle, scanPeriod + waitPeriod);
	}

	public void stopRanging(Region region) throws RemoteException {
		handler.removeCallbacks(cycle);
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
		synchronized (heard) {
			heard.clear();
		}
	}

	public void disconnect() {
		try {
			stopRanging(region);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	static Beacon parse(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE);
		if (data == null || data.length < IBEACON_LENGTH || data[0] != 0x02 || data[1] != 0x15) {
			return null;
		}
		ByteBuffer frame = ByteBuffer.wrap(data);
		frame.position(2);
		// ByteBuffer reads big-endian, so the two longs give the 16 UUID bytes in order as 32 hex
		// digits, split next into 8-4-4-4-12 groups.
		String uuid = String.format(Locale.US, "%016x%016x", frame.getLong(), frame.getLong());
		uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20);
		// Masking makes major and minor unsigned: a short of -1 becomes 65535.
		int major = frame.getShort() & 0xFFFF;
		int minor = frame.getShort() & 0xFFFF;
		// The power byte stays signed: 0xC5 gives -59.
		return new Beacon(uuid, major, minor, frame.get(), result.getRssi());
	}

	public interface RangingListener {
		void onBeaconsDiscovered(Region region, List<Beacon> beacons);
	}

	public interface ServiceReadyCallback {
		void onServiceReady();
	}
}
