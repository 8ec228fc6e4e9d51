package com.melrelix.beaconset;

public enum BluetoothState
{
  BluetoothStateNotSupported,
  BluetoothStatePowerOff,
  BluetoothStatePowerOn
}
