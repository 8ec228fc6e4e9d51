package com.dorlarix.BeaconConf.data;

/**
 * One choice of a list: the text shown and the value it stands for.
 */
public class BroadCastingInterval {
    private String text;
    private int value;

    public BroadCastingInterval(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
