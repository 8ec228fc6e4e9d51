package com.dorlarix.BeaconConf.data;

import com.melrelix.beaconset.MinewBeacon;

import java.util.Comparator;

/**
 * Major in rising numeric order.
 */
public class UserMajor implements Comparator<MinewBeacon> {
    @Override
    public int compare(MinewBeacon first, MinewBeacon second) {
        return Integer.compare(Integer.parseInt(first.getMajor()), Integer.parseInt(second.getMajor()));
    }
}
