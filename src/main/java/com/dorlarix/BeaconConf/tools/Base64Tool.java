package com.dorlarix.BeaconConf.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Tool {

    public static String ASCIIToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
    }
}
