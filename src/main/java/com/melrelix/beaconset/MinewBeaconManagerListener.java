/*
 * Callbacks for a beacon scan: beacons appearing, disappearing, each ranging round's list, and
 * Bluetooth state changes.
 */
package com.melrelix.beaconset;

import java.util.List;

public interface MinewBeaconManagerListener
{
  void onAppearBeacons(List<MinewBeacon> minewBeacons);

  void onDisappearBeacons(List<MinewBeacon> minewBeacons);

  void onRangeBeacons(List<MinewBeacon> minewBeacons);

  void onUpdateBluetoothState(BluetoothState state);
}
