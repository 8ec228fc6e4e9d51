/*
 * Carries a remote RSSI reading in dBm with its GATT status; the rssi holds meaning only when
 * status is GATT_SUCCESS.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

public class ReadRemoteRssiEvent {
    public final BluetoothGatt gatt;
    public final int rssi;
    public final int status;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
