package com.melrelix.beaconset;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.melrelix.beaconset.enums.ConnectStyle;
import com.melrelix.device.baseblelibaray.BaseBleManager;
import com.melrelix.device.baseblelibaray.events.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.events.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.events.GattConnectionStateChangedEvent;
import com.melrelix.device.baseblelibaray.events.ServiceDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import bleutil.BleUuids;
import bleutil.ByteCodec;

/**
 * Drives the GATT side of MinewBeaconConnection: connects through BaseBleManager, reads every
 * setting into the connection's MinewBeaconSetting and reports connection changes, the restart
 * after a write and the power-off answer. It hears BaseBleManager's events on the main thread.
 */
public class ConnectService
{
  /** Every characteristic read on connecting, as (service, characteristic) pairs. */
  private static final UUID[][] READS = {
    { BleUuids.SERVICE, BleUuids.UUID_CHAR }, { BleUuids.SERVICE, BleUuids.MAJOR_CHAR },
    { BleUuids.SERVICE, BleUuids.MINOR_CHAR }, { BleUuids.SERVICE, BleUuids.CALIBRATION_CHAR },
    { BleUuids.SERVICE, BleUuids.INTERVAL_CHAR }, { BleUuids.SERVICE, BleUuids.TX_POWER_CHAR },
    { BleUuids.SERVICE, BleUuids.NAME_CHAR }, { BleUuids.SERVICE, BleUuids.DEVICE_ID_CHAR },
    { BleUuids.SERVICE, BleUuids.MODE_CHAR }, { BleUuids.DEVICE_INFO_SERVICE, BleUuids.MANUFACTURER_CHAR },
    { BleUuids.DEVICE_INFO_SERVICE, BleUuids.MODEL_CHAR }, { BleUuids.DEVICE_INFO_SERVICE, BleUuids.FIRMWARE_CHAR },
    { BleUuids.DEVICE_INFO_SERVICE, BleUuids.SYSTEM_ID_CHAR }, { BleUuids.DEVICE_INFO_SERVICE, BleUuids.CERT_DATA_CHAR },
    { BleUuids.BATTERY_SERVICE, BleUuids.BATTERY_CHAR } };

  private final Context context;
  private boolean startWriting;
  private boolean startSingleConfig;
  private int pendingReads;

  public ConnectService(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public void initConnect()
  {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    this.startWriting = false;
    this.startSingleConfig = false;
  }

  public void connect(MinewBeacon beacon, ConnectStyle style)
  {
    BaseBleManager.getInstance().connectToDevice(this.context, beacon.getMacAddress());
  }

  public void disConnect(MinewBeacon beacon)
  {
    BaseBleManager.getInstance().disconnectDevice(beacon.getMacAddress());
  }

  public void setStartWriting(boolean startWriting)
  {
    this.startWriting = startWriting;
  }

  public void setStartSingleConfig(boolean startSingleConfig)
  {
    this.startSingleConfig = startSingleConfig;
  }

  private static MinewBeaconConnection connectionOf(BluetoothGatt gatt)
  {
    return MinewBeaconConnection.minewBeaconConnections.get(gatt.getDevice().getAddress());
  }

  private static void changeState(MinewBeaconConnection connection, ConnectionState state)
  {
    connection.state = state;
    if (connection.getMinewBeaconConnectionListener() != null) {
      connection.getMinewBeaconConnectionListener().onChangeState(connection, state);
    }
  }

  private static void reportWrite(MinewBeaconConnection connection, boolean success)
  {
    if (connection.getMinewBeaconConnectionListener() != null) {
      connection.getMinewBeaconConnectionListener().onWriteSettings(connection, success, true);
    }
  }

  private static void reportPowerOff(MinewBeaconConnection connection, boolean success)
  {
    if (connection.getMinewBeaconWriteListener() != null) {
      connection.getMinewBeaconWriteListener().onPowerOff(success);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onConnectionStateChanged(GattConnectionStateChangedEvent event)
  {
    MinewBeaconConnection connection = connectionOf(event.gatt);
    if (connection == null) {
      return;
    }
    if (event.status == BluetoothGatt.GATT_SUCCESS && event.newState == BluetoothProfile.STATE_CONNECTED) {
      event.gatt.discoverServices();
      return;
    }
    // The link is gone: a failed attempt, the restart after a write, or a drop.
    BaseBleManager.getInstance().disconnectDevice(connection.mBeacon.getMacAddress());
    if (connection.state == ConnectionState.BeaconStatus_Connecting) {
      changeState(connection, ConnectionState.BeaconStatus_ConnectFailed);
      return;
    }
    if (this.startWriting) {
      this.startWriting = false;
      reportWrite(connection, true);
    }
    changeState(connection, ConnectionState.BeaconStatus_Disconnect);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onServicesDiscovered(ServiceDiscoveredEvent event)
  {
    MinewBeaconConnection connection = connectionOf(event.gatt);
    if (connection == null) {
      return;
    }
    BluetoothGattService service = event.gatt.getService(BleUuids.SERVICE);
    if (event.status != BluetoothGatt.GATT_SUCCESS || service == null) {
      BaseBleManager.getInstance().disconnectDevice(connection.mBeacon.getMacAddress());
      changeState(connection, ConnectionState.BeaconStatus_ConnectFailed);
      return;
    }
    connection.setting.macAddress = connection.mBeacon.getMacAddress();
    connection.setting.powerOff = service.getCharacteristic(BleUuids.POWER_OFF_CHAR) != null;
    this.pendingReads = 0;
    for (UUID[] read : READS) {
      BluetoothGattService readService = event.gatt.getService(read[0]);
      if (readService != null && readService.getCharacteristic(read[1]) != null) {
        this.pendingReads += 1;
        BaseBleManager.getInstance().readCharacteristic(connection.setting.macAddress, read[0], read[1]);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCharacteristicRead(CharacteristicReadEvent event)
  {
    MinewBeaconConnection connection = connectionOf(event.gatt);
    if (connection == null) {
      return;
    }
    UUID uuid = event.characteristic.getUuid();
    byte[] value = event.characteristic.getValue();
    if (BleUuids.POWER_OFF_CHAR.equals(uuid)) {
      reportPowerOff(connection, event.status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0 && value[0] == 1);
      return;
    }
    if (event.status == BluetoothGatt.GATT_SUCCESS && value != null) {
      store(connection.setting, uuid, value);
    }
    this.pendingReads -= 1;
    if (this.pendingReads == 0) {
      changeState(connection, ConnectionState.BeaconStatus_Connected);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCharacteristicWrite(CharacteristicWriteEvent event)
  {
    MinewBeaconConnection connection = connectionOf(event.gatt);
    if (connection == null) {
      return;
    }
    UUID uuid = event.characteristic.getUuid();
    if (BleUuids.RESTART_CHAR.equals(uuid)) {
      // A wrong password applies nothing and leaves the link up. A single beacon's write is done
      // once the restart is accepted; a batch write waits for the beacon to drop the link.
      boolean success = event.status == BluetoothGatt.GATT_SUCCESS;
      if (!success || this.startSingleConfig) {
        this.startWriting = false;
        this.startSingleConfig = false;
        reportWrite(connection, success);
      }
    } else if (BleUuids.POWER_OFF_CHAR.equals(uuid) && event.characteristic.getValue().length == 1
        && event.characteristic.getValue()[0] == 0) {
      // The password-less power off, which no read follows.
      reportPowerOff(connection, event.status == BluetoothGatt.GATT_SUCCESS);
    }
  }

  /** Puts a read value into the field of its characteristic. */
  private static void store(MinewBeaconSetting setting, UUID uuid, byte[] value)
  {
    String text = new String(value, StandardCharsets.UTF_8).trim();
    int number = (int) ByteCodec.toUnsigned(value);
    if (BleUuids.UUID_CHAR.equals(uuid)) {
      setting.uuid = ByteCodec.bytesToHex(value);
    } else if (BleUuids.MAJOR_CHAR.equals(uuid)) {
      setting.major = number;
    } else if (BleUuids.MINOR_CHAR.equals(uuid)) {
      setting.minor = number;
    } else if (BleUuids.CALIBRATION_CHAR.equals(uuid)) {
      setting.calibratedTxPower = value[0];
    } else if (BleUuids.INTERVAL_CHAR.equals(uuid)) {
      setting.broadcastInterval = number;
    } else if (BleUuids.TX_POWER_CHAR.equals(uuid)) {
      setting.txPower = number;
    } else if (BleUuids.NAME_CHAR.equals(uuid)) {
      setting.name = text;
    } else if (BleUuids.DEVICE_ID_CHAR.equals(uuid)) {
      setting.deviceId = number;
    } else if (BleUuids.MODE_CHAR.equals(uuid)) {
      setting.mode = number;
    } else if (BleUuids.MANUFACTURER_CHAR.equals(uuid)) {
      setting.manufacture = text;
    } else if (BleUuids.MODEL_CHAR.equals(uuid)) {
      setting.model = text;
    } else if (BleUuids.FIRMWARE_CHAR.equals(uuid)) {
      setting.firmware = text;
    } else if (BleUuids.SYSTEM_ID_CHAR.equals(uuid)) {
      setting.systemId = ByteCodec.bytesToHex(value);
    } else if (BleUuids.CERT_DATA_CHAR.equals(uuid)) {
      setting.certData = ByteCodec.bytesToHex(value);
    } else if (BleUuids.BATTERY_CHAR.equals(uuid)) {
      setting.battery = number;
    }
  }
}
