/*
 * Carries a connection-state change: the GATT status and the new state, one of the
 * BluetoothProfile STATE_ constants such as STATE_CONNECTED.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

public class GattConnectionStateChangedEvent {
    public final BluetoothGatt gatt;
    public final int status;
    public final int newState;

    public GattConnectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
