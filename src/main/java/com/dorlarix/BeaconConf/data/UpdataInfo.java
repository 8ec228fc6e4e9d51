package com.dorlarix.BeaconConf.data;

/**
 * An available app update: where to download it and what it brings.
 */
public class UpdataInfo {
    private String url;
    private String description;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
