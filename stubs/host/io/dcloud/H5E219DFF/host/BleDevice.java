/*
 * Stands in for a BLE router near the phone (a device, not rebuilt), on Robolectric's Bluetooth
 * shadows: it advertises its service, accepts the phone's GATT connection, offers its notify and
 * write characteristics, takes the phone's writes piece by piece and answers in notification
 * pieces of at most 20 bytes, from its own radio thread as a real device does. What it answers is
 * up to the kind of device (MsgRouter, ConsoleRouter). Used by Launch and the tests.
 */
package io.dcloud.H5E219DFF.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public abstract class BleDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** GATT status of a link lost to distance (supervision timeout), and of a failed connect. */
    private static final int TIMEOUT = 8, FAILED = 133;

    public final BluetoothDevice device;
    protected final Context context = RuntimeEnvironment.getApplication();
    private final UUID serviceUuid;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private volatile boolean inRange;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;

    protected BleDevice(String address, String name, int serviceRes, int notifyRes, int writeRes) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        serviceUuid = uuid(serviceRes);
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid(notifyRes), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(writeRes),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    private UUID uuid(int res) {
        return UUID.fromString(context.getString(res));
    }

    /**
     * Switches the phone's Bluetooth on and brings the device into range, advertising its service
     * at the given signal strength (dBm).
     */
    public BleDevice putInRange(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        inRange = true;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    /** The device walks out of range: an open link is lost as a real one would be. */
    public void goOutOfRange() {
        inRange = false;
        drop(TIMEOUT, 0);
    }

    /** Ends an open link with the given GATT status, that long after what is being sent now. */
    protected void drop(final int status, final long afterMs) {
        radio.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(afterMs);
                } catch (InterruptedException e) {
                    return;
                }
                if (gatt != null) {
                    phone.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
                    gatt = null;
                }
            }
        });
    }

    /** Flags, then the complete list of 128-bit service UUIDs (least significant byte first). */
    private byte[] advertisement() {
        byte[] adv = new byte[21];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = 17;
        adv[4] = 0x07;
        long[] halves = {serviceUuid.getLeastSignificantBits(), serviceUuid.getMostSignificantBits()};
        for (int i = 0; i < 16; i++) {
            adv[5 + i] = (byte) (halves[i / 8] >>> (8 * (i % 8)));
        }
        return adv;
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt link = Shadow.extract(newGatt);
        final BluetoothGattCallback app = link.getGattCallback();
        link.setGattCallback(new Link(app));
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        radio.execute(new Runnable() {
            @Override
            public void run() {
                if (inRange) {
                    gatt = newGatt;
                    phone = app;
                    connected();
                    link.notifyConnection(device.getAddress());
                } else {
                    app.onConnectionStateChange(newGatt, FAILED, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /** A new link came up. */
    protected void connected() {
    }

    /** One piece the phone wrote, in order; runs on the radio thread. */
    protected abstract void heard(String piece);

    /** Sends the reply as notifications of at most 20 bytes, back to back. */
    protected void send(String reply) {
        BluetoothGatt to = gatt;
        if (to == null) {
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        for (int start = 0; start < bytes.length; start += 20) {
            ByteArrayOutputStream piece = new ByteArrayOutputStream();
            piece.write(bytes, start, Math.min(20, bytes.length - start));
            notify.setValue(piece.toByteArray());
            phone.onCharacteristicChanged(to, notify, piece.toByteArray());
        }
    }

    /** Passes the link's events on to the phone's callback, hearing the phone's writes on the way. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final String piece = new String(characteristic.getValue(), StandardCharsets.UTF_8);
            radio.execute(new Runnable() {
                @Override
                public void run() {
                    heard(piece);
                }
            });
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
