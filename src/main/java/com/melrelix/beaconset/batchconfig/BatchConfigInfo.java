/*
 * Keeps the batch-configuration choices in one process-wide object, so that the batch screens read
 * and write the same values. getInstance creates it lazily, and every field then lives until the
 * process ends. Choices from one batch therefore stay in place for the next unless a screen
 * overwrites them. Plain getters and setters carry the values with no checks.
 */
package com.melrelix.beaconset.batchconfig;

/**
 * The values the batch screens choose for configuring many beacons at once, shared through one
 * instance. A change type of 0 means the field is not set; 1 keeps the value for every beacon, 2
 * increases it by one per beacon. The "input" flags tell which of the other fields were set.
 */
public class BatchConfigInfo
{
  /**
   * Created on the first getInstance call and never replaced.
   */
  private static BatchConfigInfo instance;

  /**
   * The UUID text as entered; nothing here checks its format.
   */
  private String uuid;
  private String orginUuid;
  /**
   * Holds the change type described in the class comment (0 unset, 1 same for all, 2 plus one per
   * beacon); nothing limits it to these values.
   */
  private int uuidChange;
  private int major;
  private int orginMajor;
  private int majorChange;
  private int minor;
  private int orginMinor;
  private int minorChange;
  /**
   * Holds meaning only when inputCalibratedTxPower is set; otherwise it holds the int default 0 or
   * a value left from an earlier batch. The same holds for each value paired with an input flag.
   */
  private int calibratedTxPower;
  private boolean inputCalibratedTxPower;
  private String deviceName;
  private boolean inputDeviceName;
  /**
   * A transmit power level index, paired with inputTxPower.
   */
  private int txPower;
  private boolean inputTxPower;
  private String restartPws;
  private boolean inputRestartPws;
  private int interval;
  private boolean intervalChange;
  private String password;
  private boolean passwordChange;

  /**
   * The method is synchronized, so two threads calling it first at the same moment cannot create
   * two instances and split the shared state.
   */
  public static synchronized BatchConfigInfo getInstance()
  {
    if (instance == null) {
      instance = new BatchConfigInfo();
    }
    return instance;
  }

  public String getUuid()
  {
    return this.uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public String getOrginUuid()
  {
    return this.orginUuid;
  }

  public void setOrginUuid(String orginUuid)
  {
    this.orginUuid = orginUuid;
  }

  public int getUuidChange()
  {
    return this.uuidChange;
  }

  public void setUuidChange(int uuidChange)
  {
    this.uuidChange = uuidChange;
  }

  public int getMajor()
  {
    return this.major;
  }

  public void setMajor(int major)
  {
    this.major = major;
  }

  public int getOrginMajor()
  {
    return this.orginMajor;
  }

  public void setOrginMajor(int orginMajor)
  {
    this.orginMajor = orginMajor;
  }

  public int getMajorChange()
  {
    return this.majorChange;
  }

  public void setMajorChange(int majorChange)
  {
    this.majorChange = majorChange;
  }

  public int getMinor()
  {
    return this.minor;
  }

  public void setMinor(int minor)
  {
    this.minor = minor;
  }

  public int getOrginMinor()
  {
    return this.orginMinor;
  }

  public void setOrginMinor(int orginMinor)
  {
    this.orginMinor = orginMinor;
  }

  public int getMinorChange()
  {
    return this.minorChange;
  }

  public void setMinorChange(int minorChange)
  {
    this.minorChange = minorChange;
  }

  public int getCalibratedTxPower()
  {
    return this.calibratedTxPower;
  }

  public void setCalibratedTxPower(int calibratedTxPower)
  {
    this.calibratedTxPower = calibratedTxPower;
  }

  public boolean isInputCalibratedTxPower()
  {
    return this.inputCalibratedTxPower;
  }

  public void setInputCalibratedTxPower(boolean inputCalibratedTxPower)
  {
    this.inputCalibratedTxPower = inputCalibratedTxPower;
  }

  public String getDeviceName()
  {
    return this.deviceName;
  }

  public void setDeviceName(String deviceName)
  {
    this.deviceName = deviceName;
  }

  public boolean isInputDeviceName()
  {
    return this.inputDeviceName;
  }

  public void setInputDeviceName(boolean inputDeviceName)
  {
    this.inputDeviceName = inputDeviceName;
  }

  public int getTxPower()
  {
    return this.txPower;
  }

  public void setTxPower(int txPower)
  {
    this.txPower = txPower;
  }

  public boolean isInputTxPower()
  {
    return this.inputTxPower;
  }

  public void setInputTxPower(boolean inputTxPower)
  {
    this.inputTxPower = inputTxPower;
  }

  public void setRestartPws(String restartPws)
  {
    this.restartPws = restartPws;
  }

  public boolean isInputRestartPws()
  {
    return this.inputRestartPws;
  }

  public void setInputRestartPws(boolean inputRestartPws)
  {
    this.inputRestartPws = inputRestartPws;
  }

  public int getInterval()
  {
    return this.interval;
  }

  public boolean isIntervalChange()
  {
    return this.intervalChange;
  }

  public String getPassword()
  {
    return this.password;
  }

  public boolean isPasswordChange()
  {
    return this.passwordChange;
  }
}
