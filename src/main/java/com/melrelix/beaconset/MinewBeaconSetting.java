/*
 * Holds one beacon's readable and writable settings, and pairs each writable field with a public
 * change flag. Setters compare the new value with the stored one and OR the result into the flag.
 * A flag once raised therefore stays raised until something clears it directly, even if the value
 * is set back. The transmit power is kept as a level index whose meaning depends on the chip
 * model: isNRF picks which level table getTxPowerList returns and whether a register value from
 * getTxPowerHex applies.
 */
package com.melrelix.beaconset;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The settings of one connected beacon. ConnectService fills the fields directly while it reads
 * them; the public setters are for the editors and raise the matching change flag when the value
 * really changes, so that writeSetting knows what to send.
 */
public class MinewBeaconSetting implements Serializable
{
  /** Levels of nRF chips: dBm text and reach in meters; the level index is what is written. */
  private static final String[][] NRF_TX_POWERS = { { "-30", "2" }, { "-20", "7" }, { "-16", "10" }, { "-12", "15" }, { "-8", "22" }, { "-4", "27" }, { "0", "50" }, { "4", "90" } };
  /** Levels of other chips, written as the register value of TX_POWER_HEX at the same index. */
  private static final String[][] OTHER_TX_POWERS = { { "-23", "" }, { "-6", "" }, { "0", "" }, { "4", "" } };
  private static final String[] TX_POWER_HEX = { "00", "01", "02", "03" };

  /**
   * Change flags are raised only by the matching setters and never lowered by this class; direct
   * field writes from inside the package leave them untouched.
   */
  public boolean uuidChange;
  public boolean majorChange;
  public boolean minorChange;
  public boolean calibratChange;
  public boolean txpowerChange;
  public boolean broadcasetintervalChange;
  public boolean deviceIdChange;
  public boolean nameChange;
  public boolean modeChange;
  public boolean passwordChange;

  /**
   * These fields are package-private, so values read from the beacon are filled without raising
   * any change flag; the read-only ones among them have no setter at all.
   */
  String macAddress;
  String uuid;
  int major;
  int minor;
  int calibratedTxPower;
  int txPower;
  int broadcastInterval;
  int deviceId;
  String name;
  int mode;
  String password;
  int battery;
  String firmware;
  String manufacture;
  String model;
  String systemId;
  String certData;
  boolean powerOff;

  public String getMacAddress()
  {
    return this.macAddress;
  }

  public String getUuid()
  {
    return this.uuid;
  }

  public void setUuid(String uuid)
  {
    // Objects.equals compares nulls without throwing: null over null leaves the flag down, and
    // null over a value raises it.
    this.uuidChange |= !Objects.equals(this.uuid, uuid);
    this.uuid = uuid;
  }

  public int getMajor()
  {
    return this.major;
  }

  public void setMajor(int major)
  {
    // Example: with major 5, setMajor(6) raises majorChange; a later setMajor(5) restores the
    // value, but the flag stays true.
    this.majorChange |= this.major != major;
    this.major = major;
  }

  public int getMinor()
  {
    return this.minor;
  }

  public void setMinor(int minor)
  {
    this.minorChange |= this.minor != minor;
    this.minor = minor;
  }

  public int getCalibratedTxPower()
  {
    return this.calibratedTxPower;
  }

  public void setCalibratedTxPower(int calibratedTxPower)
  {
    this.calibratChange |= this.calibratedTxPower != calibratedTxPower;
    this.calibratedTxPower = calibratedTxPower;
  }

  /** The level index into getTxPowerList. */
  public int getTxPower()
  {
    return this.txPower;
  }

  public void setTxPower(int txPower)
  {
    this.txpowerChange |= this.txPower != txPower;
    this.txPower = txPower;
  }

  /** nRF chips take the level index itself; others take a register value. */
  public boolean isNRF()
  {
    // A null model, as before the model has been filled, counts as nRF.
    return this.model == null || this.model.startsWith("nRF");
  }

  /** (dBm text, meters) for each level, in index order. */
  public List<Pair<String, String>> getTxPowerList()
  {
    List<Pair<String, String>> list = new ArrayList<>();
    // The list length follows the chip, eight levels for nRF and four otherwise, so an index
    // chosen from one table may not fit the other.
    for (String[] power : isNRF() ? NRF_TX_POWERS : OTHER_TX_POWERS) {
      list.add(new Pair<>(power[0], power[1]));
    }
    return list;
  }

  /** The register values of all levels, comma separated; empty for nRF chips. */
  public String getTxPowerHexList()
  {
    return isNRF() ? "" : String.join(",", TX_POWER_HEX);
  }

  /** The register value of the current level. */
  public String getTxPowerHex()
  {
    // Precondition: txPower is 0 to 3, the only indexes with a register value; a higher index
    // throws ArrayIndexOutOfBoundsException.
    return TX_POWER_HEX[this.txPower];
  }

  public int getBroadcastInterval()
  {
    return this.broadcastInterval;
  }

  public void setBroadcastInterval(int broadcastInterval)
  {
    this.broadcasetintervalChange |= this.broadcastInterval != broadcastInterval;
    this.broadcastInterval = broadcastInterval;
  }

  public int getDeviceId()
  {
    return this.deviceId;
  }

  public void setDeviceId(int deviceId)
  {
    this.deviceIdChange |= this.deviceId != deviceId;
    this.deviceId = deviceId;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.nameChange |= !Objects.equals(this.name, name);
    this.name = name;
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setMode(int mode)
  {
    this.modeChange |= this.mode != mode;
    this.mode = mode;
  }

  /** The new password an editor set; the beacon's current one is never read. */
  public String getPassword()
  {
    return this.password;
  }

  public void setPassword(String password)
  {
    this.passwordChange |= !Objects.equals(this.password, password);
    this.password = password;
  }

  public int getBattery()
  {
    return this.battery;
  }

  /** Dotted, e.g. "1.0.0.5". */
  public String getFirmware()
  {
    return this.firmware;
  }

  public String getManufacture()
  {
    return this.manufacture;
  }

  public String getSystemId()
  {
    return this.systemId;
  }

  public String getCertData()
  {
    return this.certData;
  }

  public boolean isPowerOff()
  {
    return this.powerOff;
  }
}
