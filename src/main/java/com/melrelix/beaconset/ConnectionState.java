package com.melrelix.beaconset;

public enum ConnectionState
{
  BeaconStatus_Connecting,
  BeaconStatus_Connected,
  BeaconStatus_ConnectFailed,
  BeaconStatus_Disconnect
}
