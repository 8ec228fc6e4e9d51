/*
 * Carries the end of a reliable write transaction on a connection, with its GATT status.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

public class ReliableWriteCompleted {
    public final BluetoothGatt gatt;
    public final int status;

    public ReliableWriteCompleted(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
