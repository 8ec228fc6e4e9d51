/*
 * Drives a configuration session with one beacon over BLE. connect gets the shared connect service
 * from MinewBeaconManager, starts the link and registers this object in a static map keyed by the
 * beacon's MAC address, and disconnect undoes both steps. writeSetting and writeBatchSetting turn
 * changed values into characteristic writes on BleUuids.SERVICE through the BaseBleManager
 * singleton and then write the password to RESTART_CHAR. When nothing has changed, they notify the
 * connection listener and disconnect instead. writePowerOffByAuth sends a power-off write, either
 * with a password or without one.
 */
package com.melrelix.beaconset;

import android.content.Context;
import android.util.Log;

import bleutil.BleUuids;
import bleutil.ByteCodec;

import bleutil.TextCodec;

import com.melrelix.beaconset.enums.ConnectStyle;
import com.melrelix.device.baseblelibaray.BaseBleManager;

import com.melrelix.beaconset.batchconfig.BatchConfigInfo;

import java.util.Arrays;
import java.util.HashMap;

public class MinewBeaconConnection
{
  /**
   * This is a sentinel checked by writePowerOffByAuth: passing it sends a bare zero byte instead
   * of password bytes.
   */
  public static final String NULL_PWD = "NULL_PWD";

  /**
   * This static registry is shared by all instances and keyed by MAC address. Connecting a second
   * object for the same MAC replaces the first entry, and disconnect removes the entry for this
   * beacon's MAC whichever object is stored there.
   */
  public static HashMap<String, MinewBeaconConnection> minewBeaconConnections = new HashMap();

  private MinewBeaconConnectionListener connectionListener;

  private ConnectService connectService;

  private Context context;
  public MinewBeacon mBeacon;
  /**
   * Counts the connect calls on this object; only the log in writeBatchSetting reads it.
   */
  private int connectCount = 0;

  /**
   * connect sets this to BeaconStatus_Connecting, and nothing in this class changes it afterwards.
   */
  public ConnectionState state;

  /**
   * Holds the values and per-field change flags that writeSetting reads, and the MAC address that
   * most characteristic writes target.
   */
  public MinewBeaconSetting setting = new MinewBeaconSetting();

  private MinewBeaconWriteListener writeListener;

  public MinewBeaconConnection(Context context, MinewBeacon mBeacon)
  {
    this.context = context;
    this.mBeacon = mBeacon;
  }

  public void connect()
  {
    connect(ConnectStyle.connect_single);
  }

  public void connect(ConnectStyle style)
  {
    // initConnect runs before connect on the same service every time. The map entry and the
    // Connecting state are set only after the connect request has been issued.
    this.connectService = MinewBeaconManager.getInstance(this.context).getConnectService();
    this.connectService.initConnect();
    this.connectService.connect(this.mBeacon, style);
    minewBeaconConnections.put(this.mBeacon.getMacAddress(), this);
    this.state = ConnectionState.BeaconStatus_Connecting;
    this.connectCount += 1;
  }

  public void disconnect()
  {
    // Only connect sets connectService, so calling disconnect before connect does nothing, and any
    // existing map entry stays in place. The state field is not reset here.
    if (this.connectService != null)
    {
      this.connectService.disConnect(this.mBeacon);
      minewBeaconConnections.remove(this.mBeacon.getMacAddress());
    }
  }

  public MinewBeaconConnectionListener getMinewBeaconConnectionListener()
  {
    return this.connectionListener;
  }

  public MinewBeaconWriteListener getMinewBeaconWriteListener()
  {
    return this.writeListener;
  }

  public MinewBeacon getmBeacon()
  {
    return this.mBeacon;
  }

  public void setMinewBeaconConnectionListener(MinewBeaconConnectionListener connectionListener)
  {
    this.connectionListener = connectionListener;
  }

  public void setMinewBeaconWriteListener(MinewBeaconWriteListener writeListener)
  {
    this.writeListener = writeListener;
  }

  /**
   * Applies the shared BatchConfigInfo, one characteristic write per changed field, then writes the
   * password to RESTART_CHAR. A prior connect and a listener are required, as both are
   * dereferenced. When nothing changed, the listener hears success and the connection is dropped
   * with no restart.
   */
  public void writeBatchSetting(String password)
  {
    Log.e("tag", "MinewBeaconConnection 批量操作 配置次数：" + this.connectCount);
    // Reads the process-wide BatchConfigInfo singleton, so every beacon in a batch receives the
    // same values. The int change markers treat any nonzero value as a change.
    BatchConfigInfo batchSettings = BatchConfigInfo.getInstance();
    int uuidChange = batchSettings.getUuidChange();
    if (uuidChange != 0)
    {
      String uuidHex = TextCodec.normalizeHex(batchSettings.getUuid());
      BaseBleManager.getInstance().writeCharacteristic(this.mBeacon.getMacAddress(), BleUuids.SERVICE, BleUuids.UUID_CHAR, ByteCodec.hexToBytes(uuidHex));
      Log.e("tag", "MinewBeaconConnection uuidchange " + uuidHex);
    }

    int majorChange = batchSettings.getMajorChange();
    if (majorChange != 0)
    {
      String majorHex = TextCodec.normalizeHex(TextCodec.shortToHex("" + batchSettings.getMajor()));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.MAJOR_CHAR, ByteCodec.hexToBytes(majorHex));
      Log.e("tag", "MinewBeaconConnection majorchange " + majorHex);
    }

    int minorChange = batchSettings.getMinorChange();
    if (minorChange != 0)
    {
      String minorHex = TextCodec.normalizeHex(TextCodec.shortToHex("" + batchSettings.getMinor()));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.MINOR_CHAR, ByteCodec.hexToBytes(minorHex));
      Log.e("tag", "MinewBeaconConnection minorchange " + minorHex);
    }

    boolean calibrationChange = batchSettings.isInputCalibratedTxPower();
    if (calibrationChange)
    {
      int calibration = batchSettings.getCalibratedTxPower();
      // The calibrated power is sent as one byte through a narrowing cast, so only values from
      // -128 to 127 arrive unchanged. For example, -59 is sent as 0xC5, while 200 would arrive as
      // -56.
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.CALIBRATION_CHAR, new byte[] { (byte)calibration });
      Log.e("tag", "MinewBeaconConnection 校验距离 " + calibration);
    }

    boolean intervalChange = batchSettings.isIntervalChange();
    if (intervalChange)
    {
      String intervalHex = TextCodec.normalizeHex(TextCodec.decimalToHex("" + batchSettings.getInterval(), 2));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.INTERVAL_CHAR, ByteCodec.hexToBytes(intervalHex));
      Log.e("tag", "MinewBeaconConnection broadcaseintervalchange " + intervalHex);
    }

    boolean txPowerChange = batchSettings.isInputTxPower();
    if (txPowerChange)
    {
      String txPowerHex = TextCodec.normalizeHex(TextCodec.decimalToHex("" + batchSettings.getTxPower(), 2));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.TX_POWER_CHAR, ByteCodec.hexToBytes(txPowerHex));
      Log.e("tag", "MinewBeaconConnection broadcastpowerchange " + txPowerHex);
    }

    boolean nameChange = batchSettings.isInputDeviceName();
    if (nameChange)
    {
      // The name and password text are hex-encoded without normalizeHex, unlike the numeric
      // fields.
      String nameHex = TextCodec.textToHex(batchSettings.getDeviceName());
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.NAME_CHAR, ByteCodec.hexToBytes(nameHex));
      Log.e("tag", "MinewBeaconConnection nameChange " + nameHex);
    }

    if (batchSettings.isPasswordChange())
    {
      String passwordHex = TextCodec.textToHex(batchSettings.getPassword());
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.PASSWORD_CHAR, ByteCodec.hexToBytes(passwordHex));
      Log.e("tag", "MinewBeaconConnection passwordChange " + passwordHex);
    }

    // A password-only change counts as a change and triggers the restart.
    if ((uuidChange == 0) && (majorChange == 0) && (minorChange == 0) && (!txPowerChange) && (!nameChange) && (!calibrationChange) && (!intervalChange) && (!batchSettings.isPasswordChange()))
    {
      // With nothing to write, the listener is told the write succeeded and the link is dropped,
      // whereas writeSetting reports the same case as a failure.
      this.connectionListener.onWriteSettings(this, true, false);
      disconnect();
    }
    else
    {
      Log.e("tag", "MinewBeaconConnection restart");
      // Only the writing flag is raised before the restart write; unlike writeSetting, this path
      // leaves the single-config flag as it was.
      this.connectService.setStartWriting(true);
      // The restart payload is the hex form of the password argument, not the value written to
      // PASSWORD_CHAR above.
      String restartHex = TextCodec.textToHex(password);
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.RESTART_CHAR, ByteCodec.hexToBytes(restartHex));
    }
  }

  public void writePowerOffByAuth(String password)
  {
    // The comparison is by string value, so the sentinel works whether or not the caller passes
    // the NULL_PWD field itself.
    if ("NULL_PWD".equals(password))
    {
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.POWER_OFF_CHAR, new byte[] { 0 });
      Log.e("tag", "writePowerOff");
    }
    else
    {
      String passwordHex = TextCodec.textToHex(password);

      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.POWER_OFF_CHAR, ByteCodec.hexToBytes(passwordHex));
      Log.e("tag", "writePowerOff " + password + " " + Arrays.toString(ByteCodec.hexToBytes(passwordHex)));
      Log.e("tag", "writePowerOff " + password + " " + ByteCodec.bytesToHex(ByteCodec.hexToBytes(passwordHex)));
      // After the password write, the same characteristic is read back; the zero-byte path issues
      // no read.
      BaseBleManager.getInstance().readCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.POWER_OFF_CHAR);
    }
  }

  public void writeSetting(String password)
  {
    // Each block below runs only when its flag in setting is raised. The flags are not cleared
    // here, so calling writeSetting again repeats the same writes.
    if (this.setting.uuidChange)
    {
      String uuidHex = TextCodec.normalizeHex(this.setting.getUuid());
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.UUID_CHAR, ByteCodec.hexToBytes(uuidHex));
      Log.e("tag", "uuidchange");
    }
    if (this.setting.majorChange)
    {
      String majorHex = TextCodec.normalizeHex(TextCodec.shortToHex("" + this.setting.getMajor()));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.MAJOR_CHAR, ByteCodec.hexToBytes(majorHex));
      Log.e("tag", "majorchange");
    }
    if (this.setting.minorChange)
    {
      String minorHex = TextCodec.normalizeHex(TextCodec.shortToHex("" + this.setting.getMinor()));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.MINOR_CHAR, ByteCodec.hexToBytes(minorHex));
      Log.e("tag", "minorchange");
    }
    if (this.setting.calibratChange)
    {
      int calibratedTxPower = this.setting.getCalibratedTxPower();
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.CALIBRATION_CHAR, new byte[] { (byte)calibratedTxPower });
      Log.e("tag", "calibratchange");
    }
    if (this.setting.txpowerChange)
    {
      // For NRF settings the numeric txPower is encoded as hex; otherwise the stored hex string is
      // sent, uppercased before it is normalized.
      if (this.setting.isNRF())
      {
        byte[] txPowerBytes = ByteCodec.hexToBytes(TextCodec.normalizeHex(TextCodec.decimalToHex("" + this.setting.getTxPower(), 2)));
        BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.TX_POWER_CHAR, txPowerBytes);
      }
      else
      {
        byte[] txPowerBytes = ByteCodec.hexToBytes(TextCodec.normalizeHex(this.setting.getTxPowerHex().toUpperCase()));
        BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.TX_POWER_CHAR, txPowerBytes);
      }
      Log.e("tag", "broadcastpowerchange");
    }
    if (this.setting.broadcasetintervalChange)
    {
      String intervalHex = TextCodec.normalizeHex(TextCodec.decimalToHex("" + this.setting.getBroadcastInterval(), 2));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.INTERVAL_CHAR, ByteCodec.hexToBytes(intervalHex));
      Log.e("tag", "broadcaseintervalchange");
    }
    if (this.setting.deviceIdChange)
    {
      // getFirmware must return non-null, because contains is called on it just below.
      byte[] deviceIdBytes = ByteCodec.hexToBytes(TextCodec.normalizeHex(TextCodec.deviceIdToHex("" + this.setting.getDeviceId())));
      // "Complet" firmware takes six bytes with the four id bytes at the end
      if (this.setting.getFirmware().contains("Complet"))
      {
        // Bytes 0 and 1 stay zero. deviceIdBytes must hold at least four bytes, or the copy throws
        // ArrayIndexOutOfBoundsException, and any bytes past the fourth are dropped.
        byte[] paddedBytes = new byte[6];
        paddedBytes[2] = deviceIdBytes[0];
        paddedBytes[3] = deviceIdBytes[1];
        paddedBytes[4] = deviceIdBytes[2];
        paddedBytes[5] = deviceIdBytes[3];
        Log.e("tag", "bytes=" + Arrays.toString(paddedBytes));
        BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.DEVICE_ID_CHAR, paddedBytes);
      }
      else
      {
        Log.e("tag", "bytes=" + Arrays.toString(deviceIdBytes));
        BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.DEVICE_ID_CHAR, deviceIdBytes);
      }
      Log.e("tag", "deviceidchange");
    }
    if (this.setting.nameChange)
    {
      String nameHex = TextCodec.textToHex(this.setting.getName());
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.NAME_CHAR, ByteCodec.hexToBytes(nameHex));
      Log.e("tag", "nameChange");
    }
    // Only this single-beacon path writes the mode and the device id; writeBatchSetting has no
    // step for either.
    if (this.setting.modeChange)
    {
      String modeHex = TextCodec.normalizeHex(TextCodec.decimalToHex("" + this.setting.getMode(), 2));
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.MODE_CHAR, ByteCodec.hexToBytes(modeHex));
      Log.e("tag", "modeChange");
    }
    if (this.setting.passwordChange)
    {
      String passwordHex = TextCodec.textToHex(this.setting.getPassword());
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.PASSWORD_CHAR, ByteCodec.hexToBytes(passwordHex));
      Log.e("tag", "passwordChange");
    }
    // When no flag is set, the listener is told the write failed (false, false) and the link is
    // dropped without a restart.
    if ((!this.setting.broadcasetintervalChange) && (!this.setting.calibratChange) && (!this.setting.deviceIdChange) && (!this.setting.majorChange) && (!this.setting.minorChange) && (!this.setting.modeChange) && (!this.setting.nameChange) && (!this.setting.passwordChange) && (!this.setting.txpowerChange) && (!this.setting.uuidChange))
    {
      Log.e("minew", "writeSetting fail:The data has not been modified");
      this.connectionListener.onWriteSettings(this, false, false);
      disconnect();
    }
    else
    {
      Log.e("tag", "MinewBeaconConnection restart");
      this.connectService.setStartSingleConfig(true);
      this.connectService.setStartWriting(true);
      String restartHex = TextCodec.textToHex(password);
      // As in the batch path, the restart carries the password argument, not the new password held
      // in setting.
      BaseBleManager.getInstance().writeCharacteristic(this.setting.getMacAddress(), BleUuids.SERVICE, BleUuids.RESTART_CHAR, ByteCodec.hexToBytes(restartHex));
    }
  }
}
