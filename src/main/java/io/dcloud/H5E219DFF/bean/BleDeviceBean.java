/*
 * One device found by the scan: the Bluetooth device, its signal, its advertisement and the
 * service UUID it advertised (which tells the JSON device from the console one). Two beans are
 * the same device when their MAC addresses match.
 */
package io.dcloud.H5E219DFF.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, so a found device can travel in an Intent or Bundle.
 */
public class BleDeviceBean implements Parcelable {
    private BluetoothDevice device;
    private int rssi;
    /**
     * The raw advertisement bytes exactly as the scan received them.
     */
    private byte[] scanRecord;
    /**
     * The wanted service UUID that the scan matched in this device's advertisement.
     */
    private String uuid;

    public BleDeviceBean() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: device, rssi, scanRecord,
     * uuid.
     */
    protected BleDeviceBean(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        uuid = in.readString();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Two devices match when their MAC addresses are equal; the result is false when either device
     * is null.
     */
    public boolean isTheDevice(BluetoothDevice other) {
        return device != null && other != null && device.getAddress().equals(other.getAddress());
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores rssi, scanRecord and uuid. A bean with a fresher signal therefore
        // equals the older bean of the same address, for example in indexOf or contains.
        return o instanceof BleDeviceBean && isTheDevice(((BleDeviceBean) o).device);
    }

    @Override
    public int hashCode() {
        // Hashes the same address that equals compares, which keeps the two consistent in hash
        // sets and maps.
        return device == null ? 0 : device.getAddress().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDeviceBean> CREATOR = new Creator<BleDeviceBean>() {
        @Override
        public BleDeviceBean createFromParcel(Parcel in) {
            return new BleDeviceBean(in);
        }

        @Override
        public BleDeviceBean[] newArray(int size) {
            return new BleDeviceBean[size];
        }
    };
}
