package com.dorlarix.BeaconConf.data;

/**
 * One transmission power level: its value (the level index as text), the dBm text and the reach in
 * meters.
 */
public class TransimssionPower {
    private String value;
    private String text;
    private String meters;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMeters() {
        return meters;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }
}
