package com.dorlarix.BeaconConf.data;

import com.melrelix.beaconset.MinewBeacon;

import java.util.Comparator;

/**
 * Strongest signal first.
 */
public class UserRssi implements Comparator<MinewBeacon> {
    @Override
    public int compare(MinewBeacon first, MinewBeacon second) {
        return Integer.compare(second.getRssi(), first.getRssi());
    }
}
