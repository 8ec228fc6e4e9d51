package com.dorlarix.BeaconConf.tools;

import java.util.Locale;

public class LanguageUtil {

    /**
     * True when the device language is Chinese.
     */
    public static boolean isZh() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
