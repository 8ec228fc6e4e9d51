package com.dorlarix.BeaconConf.data;

import com.melrelix.beaconset.MinewBeacon;

import java.util.Comparator;

/**
 * Minor in rising numeric order.
 */
public class UserMinor implements Comparator<MinewBeacon> {
    @Override
    public int compare(MinewBeacon first, MinewBeacon second) {
        return Integer.compare(Integer.parseInt(first.getMinor()), Integer.parseInt(second.getMinor()));
    }
}
