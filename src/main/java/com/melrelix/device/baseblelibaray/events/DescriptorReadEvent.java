/*
 * Carries a descriptor read result: the connection, the descriptor holding the read value, and the
 * GATT status, where BluetoothGatt.GATT_SUCCESS (0) means success.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public class DescriptorReadEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattDescriptor descriptor;
    public final int status;

    public DescriptorReadEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.gatt = gatt;
        this.descriptor = descriptor;
        this.status = status;
    }
}
