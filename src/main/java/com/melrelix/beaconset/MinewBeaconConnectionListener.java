package com.melrelix.beaconset;

public interface MinewBeaconConnectionListener
{
  void onChangeState(MinewBeaconConnection connection, ConnectionState state);

  /**
   * reportResult is false when nothing was written and the screen should close without a notice.
   */
  void onWriteSettings(MinewBeaconConnection connection, boolean success, boolean reportResult);
}
