package com.melrelix.beaconset;

/**
 * Device types. The configuration frame of the advertisement carries the type as this ordinal.
 */
public enum Minew {
  DEVICE_TYPE_NONE,
  DEVICE_TYPE_V3
}
