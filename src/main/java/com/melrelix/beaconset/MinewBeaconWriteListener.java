/*
 * Receives the result of a power-off request sent to a beacon.
 */
package com.melrelix.beaconset;

public interface MinewBeaconWriteListener
{
  void onPowerOff(boolean success);
}
