/*
 * Static lists and a flag that live as long as the process and are shared by whichever screens use
 * them; nothing here synchronizes access. sysInfoData starts with eight empty strings, so set(i)
 * works for indexes 0 to 7.
 */
package com.veldelio.multibeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values shared by the older automatic-setup screens.
 */
public class UartService {
    public static boolean editFlag;
    public static List<String> dataList = new ArrayList<>();
    public static List<String> serviceIndexList = new ArrayList<>();
    public static List<String> sysInfoList = new ArrayList<>();
    /** The eight device-information values SysInfoActivity lists, blank until read. */
    public static List<String> sysInfoData = new ArrayList<>(Collections.nCopies(8, ""));
    public static List<String> cachedCommands = new ArrayList<>();
    public static List<String> cachedResponses = new ArrayList<>();
    public static List<String> cachedValues = new ArrayList<>();
}
