/*
 * Holds the state of one scanned beacon, such as its identity, radio readings, battery values and
 * selection flags, with an accessor for each. Setting the RSSI also recomputes the stored distance
 * through a rounded path-loss curve. The whole object can be serialized to JSON with Gson, while
 * an import from JSON overwrites only some fields of the existing instance.
 */
package com.melrelix.beaconset;

import com.google.gson.Gson;

public class MinewBeacon
{
  private long addTime;

  private int battery;

  private int batteryVoltage;

  private boolean connectable;

  private int configState;

  private String deviceId;

  /**
   * The constructor sets this to Minew.DEVICE_TYPE_NONE, so it starts non-null, and importJSON
   * never changes it.
   */
  private Minew deviceType;

  /**
   * This value is derived: setRssi overwrites it with the estimate from rssiToDistance, so a later
   * setRssi discards any distance set directly.
   */
  private float distance;

  private boolean inRange;

  private String macAddress;

  private String major;

  private String minor;

  private String name;

  private int rssi;

  private boolean select;

  private String serviceData;

  private String txpower;

  private String uuid;

  public MinewBeacon()
  {
    this.deviceType = Minew.DEVICE_TYPE_NONE;
  }

  /**
   * Rounds to two decimal places through Math.round on the value times 100, with halves rounding
   * toward positive infinity; for example, 1.234 becomes 123.4, rounds to 123 and returns 1.23.
   */
  private double roundToTwoDecimals(double value)
  {
    value = Math.round(100.0D * value) / 100.0D;
    String text = value + "";
    int dot = text.indexOf('.');
    if (dot < 0)
    {
      dot = text.length();
      text = text + ".";
    }
    for (; text.length() <= dot + 2; text = text + "0");
    return Double.parseDouble(text);
  }

  // Estimates the distance from the RSSI with -55 as the one-unit reference; an RSSI of 0 gives -1.
  private double rssiToDistance(int rssi)
  {
    if (rssi == 0) {
      return -1.0D;
    }
    // A ratio of 1 means the RSSI equals -55, and weaker signals give ratios above 1. Below 1 the
    // estimate is ratio^10, so RSSI -44 gives 0.8^10 ≈ 0.107, rounded to 0.11. From 1 upward the
    // fitted curve applies, so RSSI -55 gives 0.89976 + 0.111 = 1.01076, rounded to 1.01.
    double ratio = rssi * 1.0D / -55.0D;
    return roundToTwoDecimals(ratio < 1.0D ? Math.pow(ratio, 10.0D) : Math.pow(ratio, 7.7095D) * 0.89976D + 0.111D);
  }

  public String exportJSON()
  {
    // Gson writes each field under its Java name, including addTime, select, configState and the
    // deviceType enum.
    return new Gson().toJson(this);
  }

  public long getAddTime()
  {
    return this.addTime;
  }

  public int getBattery()
  {
    return this.battery;
  }

  public int getBatteryVoltage()
  {
    return this.batteryVoltage;
  }

  /**
   * This is an alias of getBatteryVoltage and reads the same field.
   */
  public int getBattery_voltage()
  {
    return this.batteryVoltage;
  }

  public int getConfigState()
  {
    return this.configState;
  }

  public String getDeviceId()
  {
    return this.deviceId;
  }

  public Minew getDeviceType()
  {
    return this.deviceType;
  }

  public float getDistance()
  {
    return this.distance;
  }

  public String getMacAddress()
  {
    return this.macAddress;
  }

  public String getMajor()
  {
    // A missing major reads as "0", so callers, including importJSON, never get null here.
    if (this.major == null) {
      return "0";
    }
    return this.major;
  }

  public String getMinor()
  {
    if (this.minor == null) {
      return "0";
    }
    return this.minor;
  }

  public String getName()
  {
    return this.name;
  }

  public int getRssi()
  {
    return this.rssi;
  }

  public String getServiceData()
  {
    return this.serviceData;
  }

  public String getTxpower()
  {
    return this.txpower;
  }

  public String getUuid()
  {
    return this.uuid;
  }

  public void importJSON(String json)
  {
    // Parses the JSON into a temporary instance and then copies selected fields, so addTime,
    // select, configState, serviceData and deviceType keep their current values. The copy goes
    // through getters, so an absent major or minor arrives as "0". The rssi and distance values
    // are copied as they are rather than recomputed through setRssi.
    MinewBeacon beacon = new Gson().fromJson(json, getClass());
    this.uuid = beacon.getUuid();
    this.major = beacon.getMajor();
    this.minor = beacon.getMinor();
    this.name = beacon.getName();
    this.txpower = beacon.getTxpower();
    this.deviceId = beacon.getDeviceId();
    this.rssi = beacon.getRssi();
    this.distance = beacon.getDistance();
    this.battery = beacon.getBattery();
    this.batteryVoltage = beacon.getBatteryVoltage();
    this.inRange = beacon.isInRange();
    this.connectable = beacon.isConnectable();
    this.macAddress = beacon.getMacAddress();
  }

  public boolean isConnectable()
  {
    return this.connectable;
  }

  public boolean isInRange()
  {
    return this.inRange;
  }

  public boolean isSelect()
  {
    return this.select;
  }

  public void setAddTime(long addTime)
  {
    this.addTime = addTime;
  }

  public void setBattery(int battery)
  {
    this.battery = battery;
  }

  public void setBatteryVoltage(int batteryVoltage)
  {
    this.batteryVoltage = batteryVoltage;
  }

  public void setBattery_voltage(int batteryVoltage)
  {
    this.batteryVoltage = batteryVoltage;
  }

  public void setConfigState(int configState)
  {
    this.configState = configState;
  }

  public void setConnectable(boolean connectable)
  {
    this.connectable = connectable;
  }

  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public void setDeviceType(Minew deviceType)
  {
    this.deviceType = deviceType;
  }

  public void setDistance(float distance)
  {
    this.distance = distance;
  }

  public void setInRange(boolean inRange)
  {
    this.inRange = inRange;
  }

  public void setMacAddress(String macAddress)
  {
    this.macAddress = macAddress;
  }

  public void setMajor(String major)
  {
    this.major = major;
  }

  public void setMinor(String minor)
  {
    this.minor = minor;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setRssi(int rssi)
  {
    this.rssi = rssi;
    // The distance follows every RSSI update, so setRssi(0) stores -1 and setRssi(-55) stores
    // 1.01.
    setDistance((float)rssiToDistance(rssi));
  }

  public void setSelect(boolean select)
  {
    this.select = select;
  }

  public void setServiceData(String serviceData)
  {
    this.serviceData = serviceData;
  }

  public void setTxpower(String txpower)
  {
    this.txpower = txpower;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public String toString()
  {
    return "MinewBeacon{uuid='" + this.uuid + '\'' + ", major='" + this.major + '\'' + ", minor='" + this.minor + '\'' + ", name='" + this.name + '\'' + ", txpower='" + this.txpower + '\'' + ", deviceId='" + this.deviceId + '\'' + ", rssi=" + this.rssi + ", distance=" + this.distance + ", battery=" + this.battery + ", battery_voltage=" + this.batteryVoltage + ", inRange=" + this.inRange + ", connectable=" + this.connectable + ", macAddress='" + this.macAddress + '\'' + ", serviceData='" + this.serviceData + '\'' + ", addTime=" + this.addTime + ", select=" + this.select + ", configState=" + this.configState + ", deviceType='" + this.deviceType + '\'' + '}';
  }
}
