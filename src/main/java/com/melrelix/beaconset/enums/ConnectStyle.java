/*
 * Connection styles passed to MinewBeaconConnection.connect; only the single-beacon style is
 * defined.
 */
package com.melrelix.beaconset.enums;

public enum ConnectStyle
{
  connect_single
}
