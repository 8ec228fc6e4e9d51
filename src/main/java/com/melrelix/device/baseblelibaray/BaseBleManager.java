/*
 * Keeps one GATT link per device address and runs characteristic and descriptor reads and writes
 * one at a time through a single queue shared by all devices. The public read and write methods
 * look the target up by UUID on the address's link and queue a Request; the head is started on its
 * link, and gattCallback, after posting each GATT callback as an event on the default EventBus,
 * finishes the head so the next one starts. Results reach callers only as those events.
 * connectToDevice must have stored a link for an address first; without one the read and write
 * methods return without queuing.
 */
package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.events.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.events.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.events.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.events.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.events.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.events.GattConnectionStateChangedEvent;
import com.melrelix.device.baseblelibaray.events.ReadRemoteRssiEvent;
import com.melrelix.device.baseblelibaray.events.ReliableWriteCompleted;
import com.melrelix.device.baseblelibaray.events.ServiceDiscoveredEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BaseBleManager {


    private static BaseBleManager instance;

    /**
     * Maps a device address to its open link. connectToDevice adds entries, disconnectDevice
     * removes them, and both enqueue and processNext look up the head's link here when starting
     * it.
     */
    public static HashMap<String, BluetoothGatt> bluetoothGatts = new HashMap<String, BluetoothGatt>();


    /**
     * The head is the request currently in flight. It stays at the head until its completion
     * callback finishes it, or until its link is closed.
     */
    private final Queue<Request> requestQueue = new LinkedList<>();

    /**
     * The new request is started at once only if it is now the sole entry, that is, nothing was in
     * flight; otherwise processNext starts it later. For example, with A in flight, adding B makes
     * the size 2 and B waits.
     */
    private synchronized void enqueue(final Request request) {
        requestQueue.add(request);
        if (requestQueue.size() == 1) {
            Request head = requestQueue.peek();
            String key = head.address;
            // The link is taken at start time, so it is whichever link is open for the address
            // then.
            BluetoothGatt bluetoothGatt = bluetoothGatts.get(key);
            head.start(bluetoothGatt);
        }
    }

    /**
     * Drops the finished head and starts the next one. It runs from completeRequest, from
     * disconnectDevice and from Request.start when an operation fails to start, so it can be
     * re-entered through start; synchronized locks are reentrant, so that nesting does not block.
     * The caller must own the current head, which is why an empty queue throws.
     */
    private synchronized void processNext() {
        if (requestQueue.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }

        requestQueue.remove();
        if (!requestQueue.isEmpty()) {
            Request request = requestQueue.peek();
            String key = request.address;
            BluetoothGatt bluetoothGatt = bluetoothGatts.get(key);
            request.start(bluetoothGatt);
        }
    }

    /**
     * A completion from a link that is already closed was finished when the link closed.
     */
    private synchronized void completeRequest(BluetoothGatt gatt) {
        // The comparison is by identity: after a reconnect the map holds a new object for the same
        // address, so a late callback from the old one does not finish the new link's request.
        if (bluetoothGatts.get(gatt.getDevice().getAddress()) == gatt) {
            processNext();
        }
    }

    public void add(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
        enqueue(new Request(type, characteristic, address));
    }

    public void add(RequestType type, BluetoothGattDescriptor descriptor, String address) {
        enqueue(new Request(type, descriptor, address));
    }


    private BaseBleManager() {
    }

    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }


    /**
     * One callback object serves every connection made by connectToDevice. Only the four read and
     * write completions call completeRequest; connection, service-discovery, notification,
     * reliable-write and RSSI callbacks only post events and leave the queue alone.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            GattConnectionStateChangedEvent event = new GattConnectionStateChangedEvent(gatt, status, newState);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            ServiceDiscoveredEvent servicesDiscoveredEvent = new ServiceDiscoveredEvent(gatt, status);
            EventBus.getDefault().post(servicesDiscoveredEvent);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            CharacteristicReadEvent characteristicReadEvent = new CharacteristicReadEvent(gatt, characteristic, status);
            EventBus.getDefault().post(characteristicReadEvent);

            completeRequest(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            CharacteristicWriteEvent characteristicWriteEvent = new CharacteristicWriteEvent(gatt, characteristic, status);
            EventBus.getDefault().post(characteristicWriteEvent);

            completeRequest(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("tag", "onCharacteristicChanged");
            CharacteristicChangedEvent characteristicChangedEvent = new CharacteristicChangedEvent(gatt, characteristic);
            EventBus.getDefault().post(characteristicChangedEvent);

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            DescriptorReadEvent descriptorReadEvent = new DescriptorReadEvent(gatt, descriptor, status);
            EventBus.getDefault().post(descriptorReadEvent);

            completeRequest(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            DescriptorWriteEvent descriptorWriteEvent = new DescriptorWriteEvent(gatt, descriptor, status);
            EventBus.getDefault().post(descriptorWriteEvent);

            completeRequest(gatt);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            ReliableWriteCompleted reliableWriteCompleted = new ReliableWriteCompleted(gatt, status);
            EventBus.getDefault().post(reliableWriteCompleted);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            ReadRemoteRssiEvent readRemoteRssiEvent = new ReadRemoteRssiEvent(gatt, rssi, status);
            EventBus.getDefault().post(readRemoteRssiEvent);
        }
    };


    /**
     * 连接到设备
     */
    public void connectToDevice(Context context, String deviceAddress) {
        // A connection still open for this address is closed first.
        disconnectDevice(deviceAddress);
        // The queue is shared by all addresses, so this also drops pending requests for other
        // devices. One already in flight stays at the head until its completion arrives.
        synchronized (this) {
            Request inFlight = requestQueue.peek();
            requestQueue.clear();//清除队列
            if (inFlight != null) {
                requestQueue.add(inFlight);
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice rejects a malformed address with IllegalArgumentException, after the
        // queue was already trimmed above.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        // 通过device连接其GATT服务，注册回调
        BluetoothGatt bluetoothGatt = device.connectGatt(context, false, gattCallback);
        if (bluetoothGatt != null) {

            // Stored as soon as connectGatt returns, before the connection is up; the read and
            // write methods still find no service until discovery has run on this link.
            bluetoothGatts.put(deviceAddress, bluetoothGatt);
        }

    }

    /**
     * 断开连接
     */
    public void disconnectDevice(String deviceAddress) {

        // With no stored link, the queue is left as it is.
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(deviceAddress);
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        // A closed link answers no request: those waiting for this address are dropped, and one in
        // flight for it is finished here so that the next request starts.
        synchronized (this) {
            // Removing the entry before processNext means the next head, which is now for another
            // address, starts on its own link, and any late callback from this closed object fails
            // the check in completeRequest.
            bluetoothGatts.remove(deviceAddress);
            Request inFlight = requestQueue.peek();
            // For example, with A1 in flight and then B1 and A2 queued, disconnecting A leaves A1
            // and B1; processNext then drops A1 and starts B1.
            requestQueue.removeIf(request -> request != inFlight && request.address.equals(deviceAddress));
            if (inFlight != null && inFlight.address.equals(deviceAddress)) {
                processNext();
            }
        }

    }

    /**
     * 检测蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }


    public enum RequestType {
        READ_CHARACTERISTIC, READ_DESCRIPTOR, WRITE_CHARACTERISTIC, WRITE_DESCRIPTOR,
    }

    /**
     * An inner class so that start can call this manager's processNext. Each request uses either
     * characteristic or descriptor, whichever its constructor took; the other stays null.
     */
    public class Request {
        final RequestType type;
        /**
         * Chooses the link when the request starts, and is matched by disconnectDevice when it
         * drops requests.
         */
        private String address;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        /**
         * The value to write, taken when the request is queued.
         */
        final byte[] value;

        public Request(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
            this.type = type;
            this.characteristic = characteristic;
            this.address = address;
            this.value = characteristic.getValue();
        }

        public Request(RequestType type, BluetoothGattDescriptor descriptor, String address) {
            this.type = type;
            this.descriptor = descriptor;
            this.address = address;
            this.value = descriptor.getValue();
        }

        /**
         * A false return means the operation did not start and no completion will come, so the
         * next request is started. For readCharacteristic, readDescriptor and writeDescriptor that
         * is then raised as IllegalArgumentException on the thread that called enqueue or
         * processNext.
         */
        public void start(BluetoothGatt bluetoothGatt) {
            // Each type uses only the field its constructor sets, so characteristic types need the
            // characteristic constructor and descriptor types the descriptor one.
            switch (type) {
                case READ_CHARACTERISTIC:
                    // A started read finishes through onCharacteristicRead, which calls
                    // completeRequest.
                    if (bluetoothGatt.readCharacteristic(this.characteristic)) {

                    } else {
                        // processNext runs before the throw so the queue does not wait for a
                        // completion that never comes. Example: with R1 in flight and R2, R3
                        // queued, R1's completion starts R2; if this read fails, processNext drops
                        // R2 and starts R3, then the exception rises out of the first processNext
                        // into the gatt callback.
                        processNext();
                        throw new IllegalArgumentException("Characteristic is not valid: " + characteristic.getUuid().toString());
                    }
                    break;
                case WRITE_CHARACTERISTIC:
                    characteristic.setValue(value);
                    if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                        processNext();
                    }
                    break;
                case READ_DESCRIPTOR:
                    if (bluetoothGatt.readDescriptor(descriptor)) {

                    } else {
                        processNext();
                        throw new IllegalArgumentException("Descriptor is not valid");
                    }

                    break;
                case WRITE_DESCRIPTOR:
                    descriptor.setValue(value);
                    if (bluetoothGatt.writeDescriptor(descriptor)) {
                    } else {
                        processNext();
                        throw new IllegalArgumentException("Characteristic is not valid");
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The link, service and characteristic are looked up in turn; if any is missing, the call
     * returns without queuing and no event is posted. Services are found only once discovery has
     * run on the link.
     */
    public void readCharacteristic(String address, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            return;
        }
        add(RequestType.READ_CHARACTERISTIC, characteristic, address);

    }

    /**
     * Same lookups as readCharacteristic, plus the descriptor under the characteristic; any miss
     * returns without queuing.
     */
    public void readDescripter(String address, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            return;
        }
        add(RequestType.READ_DESCRIPTOR, descriptor, address);

    }


    /**
     * Same lookups as readCharacteristic; on any miss the data is not stored anywhere and nothing
     * is queued.
     */
    public void writeCharacteristic(String address, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            return;
        }

        // The request keeps this value and sets it again when it starts, so two writes queued for
        // the same characteristic each send their own value.
        characteristic.setValue(data);

        add(RequestType.WRITE_CHARACTERISTIC, characteristic, address);

    }


    public void writeDescripter(String address, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] data) {
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            return;
        }
        // This setting is local to the phone and is made before the descriptor lookup, so it stays
        // on even when that lookup fails and nothing is queued.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            return;
        }

        // As with characteristic writes, the queued request sends the value set here.
        descriptor.setValue(data);

        add(RequestType.WRITE_DESCRIPTOR, descriptor, address);

    }


}
