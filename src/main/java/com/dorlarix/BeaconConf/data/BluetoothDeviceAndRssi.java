package com.dorlarix.BeaconConf.data;

import android.bluetooth.BluetoothDevice;

import org.json.JSONObject;

/**
 * A device found by a plain LE scan with what the lists show of it. Major and minor are read as
 * hex from the iBeacon part (after "4C000215" and the 16 UUID bytes) of the advertisement that
 * setObj keeps; iBeaconField reads any part of it.
 */
public class BluetoothDeviceAndRssi {
    private static final String IBEACON_PREFIX = "4C000215";
    private BluetoothDevice bluetoothdevice;
    private int rssi;
    private String name;
    private JSONObject obj;
    private String distance;
    private String uuid;
    private String serviceData;
    private boolean conn;
    private String temp;
    private boolean tempVisvityy;

    public BluetoothDevice getBluetoothdevice() {
        return bluetoothdevice;
    }

    public void setBluetoothdevice(BluetoothDevice bluetoothdevice) {
        this.bluetoothdevice = bluetoothdevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getServiceData() {
        return serviceData;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public boolean isCONN() {
        return conn;
    }

    public void setCONN(boolean conn) {
        this.conn = conn;
    }

    public String getTemp() {
        return temp;
    }

    public boolean isTempVisvityy() {
        return tempVisvityy;
    }

    public String getMajor() {
        return iBeaconField(32, 4, "0");
    }

    public String getMinor() {
        return iBeaconField(36, 4, "0");
    }

    /**
     * The given number of hex digits at the given offset after the iBeacon prefix, or the fallback
     * without iBeacon data.
     */
    public String iBeaconField(int offset, int digits, String fallback) {
        JSONObject advertisement = obj == null ? null : obj.optJSONObject("advertisementData");
        String advData = advertisement == null ? "" : advertisement.optString("advData");
        int start = advData.indexOf(IBEACON_PREFIX);
        if (start < 0 || advData.length() < start + IBEACON_PREFIX.length() + offset + digits) {
            return fallback;
        }
        start += IBEACON_PREFIX.length() + offset;
        return advData.substring(start, start + digits);
    }
}
