/*
 * Acts as the one BLE link of the process. A screen registers a BleScanCallback to choose the
 * service UUIDs to scan for, and a ConnectStateCallback to hear link events and replies.
 * connectDevice opens the link; the GATT callback marks it connected, starts service discovery and
 * hands the screen the main handler. The screen then calls theServicesAndInit and
 * setConnectedDeviceType before writeCharacteristic. Notified pieces gather in mDatasBuffer on the
 * main thread and go out as one reply, either when whole or after a 300 ms pause. mClosing and
 * mConnected decide whether a dropped link is reported, and with which code.
 */
package io.dcloud.H5E219DFF.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The app's BLE central, one per process: scans for the wanted services, connects, finds the
 * service and its notify and write characteristics, writes commands in 20-byte pieces and gathers
 * the notified pieces into whole replies. Every callback runs on the main thread.
 */
public class MyBleManager {

    /**
     * The standard client characteristic configuration descriptor; writing the enable value to it
     * asks the device to send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PIECE = 20;
    /** A console reply is taken as whole when no piece followed for this long. */
    private static final long REPLY_GAP = 300;
    /** What onScanServicesSuccess's handler gets when the wanted service is missing. */
    private static final int NO_SERVICE = 0x20;

    private static MyBleManager instance;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    /**
     * Main-looper handler: GATT and scan callbacks post here, so the state they touch and every
     * screen callback run on the main thread. The screen also gets this handler to send
     * NO_SERVICE.
     */
    private final Handler mMainHandler;
    private ConnectStateCallback mConnectStateCallback;
    private BleScanCallback mBleScanCallback;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean mScanning;
    private boolean mConnected;
    /** Set while the app itself drops the link, so that drop is not reported as a failure. */
    private boolean mClosing;
    /**
     * Set by the screen through setConnectedDeviceType and read by received to decide how a reply
     * ends.
     */
    private int mDeviceType;
    /**
     * Holds notified pieces until a reply is whole. It is guarded by its own lock because
     * clearDatasBuffer may be called from any thread.
     */
    private final StringBuilder mDatasBuffer = new StringBuilder();
    /**
     * Released by onCharacteristicWrite and awaited by writeCharacteristic, once for each piece.
     */
    private final Semaphore mWriteDone = new Semaphore(0);

    private MyBleManager(Context context) {
        // Keeps the application context, so the singleton holds no activity and its receiver stays
        // registered across screens.
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service; isBluetoothEnable and enableBluetooth
        // check for this.
        mAdapter = manager == null ? null : manager.getAdapter();
        mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The wanted service is missing. Freeing the link sets mClosing, so its drop goes
                // unreported, and state 3 is reported here instead.
                if (msg.what == NO_SERVICE) {
                    closeBluetoothGatt(0);
                    reportDisconnect(3);
                }
                return true;
            }
        });
        mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Synchronized so that two threads cannot build two managers.
     */
    public static synchronized MyBleManager getInstances(Context context) {
        if (instance == null) {
            instance = new MyBleManager(context);
        }
        return instance;
    }

    /**
     * Undoes the constructor: unregisters the receiver, stops any scan, frees the link and drops
     * both callbacks.
     */
    public void destroyInstances() {
        mContext.unregisterReceiver(mStateReceiver);
        stopScanDevices();
        closeBluetoothGatt(0);
        mConnectStateCallback = null;
        mBleScanCallback = null;
        synchronized (MyBleManager.class) {
            // Clears the singleton only while it is still this object, so the next getInstances
            // builds a fresh manager.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void registerConnectStateCallback(ConnectStateCallback callback) {
        mConnectStateCallback = callback;
    }

    public void regesitBleScanCallback(BleScanCallback callback) {
        mBleScanCallback = callback;
    }

    public void unregesitBleScanCallback() {
        mBleScanCallback = null;
    }

    public boolean isBluetoothEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Turns Bluetooth on: at once when direct is true, otherwise by asking the user.
     */
    public void enableBluetooth(Activity activity, boolean direct) {
        if (mAdapter == null) {
            return;
        }
        if (direct) {
            mAdapter.enable();
        } else {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    public boolean isScanning() {
        return mScanning;
    }

    /** Scans until stopScanDevices, reporting only devices that advertise a wanted service. */
    public void startScanDevices() {
        // Nothing starts without an enabled adapter and a scan callback, because the filters come
        // from that callback.
        BluetoothLeScanner scanner = isBluetoothEnable() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || mBleScanCallback == null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        // One filter per wanted UUID; the scanner reports a device that matches any of them.
        for (String uuid : wantedUuids()) {
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        // Set before startScan so that results posted right away pass the check in onScanResult.
        mScanning = true;
        scanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
    }

    public void stopScanDevices() {
        // Only a running scan is stopped. If Bluetooth is already off, the flag is still cleared.
        if (mScanning) {
            mScanning = false;
            BluetoothLeScanner scanner = isBluetoothEnable() ? mAdapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        }
    }

    private List<String> wantedUuids() {
        List<String> uuids = new ArrayList<String>();
        // A single UUID wins over the list. With neither set the list is empty, and onScanResult
        // then reports nothing.
        if (mBleScanCallback.getServiceUUID() != null) {
            uuids.add(mBleScanCallback.getServiceUUID());
        } else if (mBleScanCallback.getServicesUUID() != null) {
            uuids.addAll(mBleScanCallback.getServicesUUID());
        }
        return uuids;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results arrive on a binder thread; the check and the report run on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A result can arrive after stopScanDevices or after the scan callback was
                    // removed, so both are checked again here.
                    if (!mScanning || mBleScanCallback == null || result.getScanRecord() == null) {
                        return;
                    }
                    List<ParcelUuid> advertised = result.getScanRecord().getServiceUuids();
                    // Reports the first wanted UUID that the device advertises, so the screen
                    // learns which service it found.
                    for (String uuid : wantedUuids()) {
                        if (advertised != null && advertised.contains(ParcelUuid.fromString(uuid))) {
                            mBleScanCallback.notifyDevicesChanged(result.getDevice(), result.getRssi(),
                                    result.getScanRecord().getBytes(), uuid);
                            return;
                        }
                    }
                }
            });
        }
    };

    public boolean getConntectState() {
        return mConnected;
    }

    /** Connects and discovers the services; may block, so callers run it off the main thread. */
    public void connectDevice(Activity activity, BluetoothDevice device) {
        // Frees any earlier link first. That sets mClosing, which is cleared next; otherwise the
        // new link's drops would go unreported.
        closeBluetoothGatt(0);
        mClosing = false;
        // Pieces left over from the last link must not prefix the first reply.
        clearDatasBuffer();
        // autoConnect is false, so this is one direct attempt. A failure comes back as a
        // disconnect with mConnected still false and is reported as state 3.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    /** Drops the link; the tag only says who asked (100 the app left, 102 the scan screen). */
    public void disconnectDevice(int tag) {
        if (mBluetoothGatt != null) {
            // Set before disconnect() so that onConnectionStateChange stays silent. Clearing
            // mConnected stops any further writes.
            mClosing = true;
            mConnected = false;
            mBluetoothGatt.disconnect();
        }
    }

    /** Drops the link and frees the connection; tagged as disconnectDevice. */
    public void closeBluetoothGatt(int tag) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            // The disconnect's callback may free the connection before close() is reached.
            disconnectDevice(tag);
            gatt.close();
            // mWriteCharacteristic belongs to the freed link and is cleared with it, so
            // theServicesAndInit must run again after the next connect.
            mBluetoothGatt = null;
            mWriteCharacteristic = null;
        }
    }

    /**
     * Finds the service and its two characteristics and turns the notifications on. False when
     * any of them is missing.
     */
    public boolean theServicesAndInit(String serviceUuid, String notifyUuid, String writeUuid) {
        // Needs a link whose services were discovered, so call it from onScanServicesSuccess.
        if (mBluetoothGatt == null || serviceUuid == null || notifyUuid == null || writeUuid == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(notifyUuid));
        BluetoothGattCharacteristic write = service.getCharacteristic(UUID.fromString(writeUuid));
        // setCharacteristicNotification only enables local delivery to onCharacteristicChanged;
        // the descriptor write below asks the device to send.
        if (notify == null || write == null || !mBluetoothGatt.setCharacteristicNotification(notify, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
        // Without the descriptor, the method still returns true with only local delivery enabled.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
        // Stored last, so writeCharacteristic works only after every check has passed.
        mWriteCharacteristic = write;
        return true;
    }

    /** 1: the JSON device, whose replies end with their closing brace; other types: console text. */
    public void setConnectedDeviceType(int type) {
        mDeviceType = type;
    }

    /**
     * Writes the command in 20-byte pieces, each after the last one was taken; blocks, so callers
     * run it off the main thread. Without a link the screen is told the link broke.
     */
    public void writeCharacteristic(String command) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
        // State 4 reaches the screen through the main handler.
        if (!mConnected || gatt == null || characteristic == null) {
            reportDisconnect(4);
            return;
        }
        // For example, a 45-byte command gives start values 0, 20 and 40, and pieces of 20, 20 and
        // 5 bytes.
        byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
        for (int start = 0; start < bytes.length; start += PIECE) {
            byte[] piece = new byte[Math.min(PIECE, bytes.length - start)];
            System.arraycopy(bytes, start, piece, 0, piece.length);
            // Drops any stale release so that the wait below matches this piece's own write.
            mWriteDone.drainPermits();
            characteristic.setValue(piece);
            try {
                // A refused write, or no onCharacteristicWrite within 5 seconds, ends the command
                // silently and the later pieces are not sent.
                if (!gatt.writeCharacteristic(characteristic) || !mWriteDone.tryAcquire(5, TimeUnit.SECONDS)) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void clearDatasBuffer() {
        synchronized (mDatasBuffer) {
            mDatasBuffer.setLength(0);
        }
    }

    /**
     * Runs on the main thread, posted from onCharacteristicChanged, so no other piece races
     * mDeliver or the pause timer.
     */
    private void received(String piece) {
        boolean whole;
        synchronized (mDatasBuffer) {
            mDatasBuffer.append(piece);
            // Only the JSON device can end a reply early; console text always waits for the pause.
            whole = mDeviceType == 1 && isWholeJson(mDatasBuffer);
        }
        // Each piece restarts the 300 ms wait. For example, the pieces {"a": and 1} make {"a":1},
        // delivered at once for type 1 and 300 ms after the last piece for other types.
        mMainHandler.removeCallbacks(mDeliver);
        if (whole) {
            mDeliver.run();
        } else {
            mMainHandler.postDelayed(mDeliver, REPLY_GAP);
        }
    }

    /**
     * Takes and empties the buffer under its lock, then hands the text over; an empty buffer sends
     * nothing.
     */
    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            String reply;
            synchronized (mDatasBuffer) {
                reply = mDatasBuffer.toString();
                mDatasBuffer.setLength(0);
            }
            if (reply.length() > 0 && mConnectStateCallback != null) {
                mConnectStateCallback.notifyRecievedDatas(reply);
            }
        }
    };

    /** True when the text is one JSON object whose braces all closed (braces in strings aside). */
    private static boolean isWholeJson(CharSequence text) {
        // Text that does not start with a brace is never whole here, so it falls back to the
        // pause.
        if (text.length() == 0 || text.charAt(0) != '{') {
            return false;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    // Skips the escaped character, so an escaped quote inside a string does not
                    // end the string.
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                // The text is whole only when the outer brace closes on the last character.
                // {"k":"}"} is whole, because the brace inside the string is not counted; {"a":1}x
                // is not.
                return i == text.length() - 1;
            }
        }
        // The text ran out with braces still open.
        return false;
    }

    /**
     * Posts to the main thread so screens always hear states there, whichever thread noticed the
     * drop.
     */
    private void reportDisconnect(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectStateCallback != null) {
                    mConnectStateCallback.onDisconnect(state);
                }
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores events from any connection other than the current one.
            if (gatt != mBluetoothGatt && mBluetoothGatt != null) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Set before posting, so writes work as soon as the screen hears onConnect.
                mConnected = true;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectStateCallback != null) {
                            mConnectStateCallback.onConnect();
                        }
                    }
                });
                // Discovery starts at once; when it ends, onServicesDiscovered runs.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // An asked-for disconnect has already cleared mConnected, so this value tells a
                // dropped live link from a failed attempt.
                boolean wasConnected = mConnected;
                mConnected = false;
                // The link is gone either way, an asked-for disconnect too: free the connection.
                gatt.close();
                mBluetoothGatt = null;
                // The app asked for this disconnect, so there is nothing to report.
                if (mClosing) {
                    return;
                }
                if (!isBluetoothEnable()) {
                    reportDisconnect(1);
                } else if (status == 8) {
                    reportDisconnect(2);
                } else if (!wasConnected) {
                    reportDisconnect(3);
                } else {
                    reportDisconnect(4);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is handled like a missing service: the handler frees the link and
            // reports state 3.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mMainHandler.sendEmptyMessage(NO_SERVICE);
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnectStateCallback != null) {
                        // The screen gets the handler so it can answer with NO_SERVICE when its
                        // service is absent.
                        mConnectStateCallback.onScanServicesSuccess(mMainHandler);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Releases whatever the status is, so a failed write also ends the wait.
            mWriteDone.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Decoded on the callback thread, so the posted task keeps this piece's own text.
            final String piece = new String(characteristic.getValue(), Charset.forName("UTF-8"));
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    received(piece);
                }
            });
        }
    };

    /** Bluetooth switched off under an open link. */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if ((state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF)
                    && mBluetoothGatt != null) {
                // Read before closeBluetoothGatt, which clears mConnected, so state 1 is reported
                // only for a live link. The mClosing set by the close keeps the GATT callback from
                // reporting again.
                boolean wasConnected = mConnected;
                closeBluetoothGatt(0);
                mScanning = false;
                if (wasConnected) {
                    reportDisconnect(1);
                }
            }
        }
    };

    /**
     * Implemented by the screen that owns the link; every method runs on the main thread.
     */
    public interface ConnectStateCallback {
        void onConnect();

        /** 1 Bluetooth switched off, 2 out of range, 3 connecting failed, 4 link broken. */
        void onDisconnect(int state);

        /** The services were found; answer handler.sendEmptyMessage(0x20) when the wanted one is missing. */
        void onScanServicesSuccess(Handler handler);

        /** One whole reply. */
        void notifyRecievedDatas(String data);
    }

    /**
     * When getServiceUUID is not null it overrides getServicesUUID. notifyDevicesChanged may be
     * called again for the same device as new advertisements arrive.
     */
    public interface BleScanCallback {
        String getServiceUUID();

        List<String> getServicesUUID();

        void notifyDevicesChanged(BluetoothDevice device, int rssi, byte[] scanRecord, String uuid);
    }
}
