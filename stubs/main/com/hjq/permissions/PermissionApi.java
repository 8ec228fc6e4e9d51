// Part of the stand-in for the XXPermissions library (not served by a registry): permission facts.
package com.hjq.permissions;

import android.Manifest;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionApi {
    /** Permissions asked for at run time only from the given API level on. */
    private static final Map<String, Integer> RUNTIME_FROM = new HashMap<>();
    private static final List<String> SPECIAL = Arrays.asList(Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.PACKAGE_USAGE_STATS,
            Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, Manifest.permission.BIND_VPN_SERVICE,
            "android.permission.PICTURE_IN_PICTURE");
    private static final List<String> BACKGROUND = Arrays.asList(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, "android.permission.BODY_SENSORS_BACKGROUND");

    static {
        for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}) {
            RUNTIME_FROM.put(permission, Build.VERSION_CODES.S);
        }
        for (String permission : new String[]{Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.NEARBY_WIFI_DEVICES,
                "android.permission.BODY_SENSORS_BACKGROUND"}) {
            RUNTIME_FROM.put(permission, Build.VERSION_CODES.TIRAMISU);
        }
        for (String permission : new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_MEDIA_LOCATION}) {
            RUNTIME_FROM.put(permission, Build.VERSION_CODES.Q);
        }
    }

    private PermissionApi() {
    }

    /** True when this API level does not ask for the permission at run time. */
    public static boolean isAddedAfterDeviceVersion(String permission) {
        // Only the twelve permissions put in RUNTIME_FROM count as added after a device version in
        // this stub. XXPermissions keeps a longer table, so here any other permission is checked
        // against the grant state on every API level.
        Integer from = RUNTIME_FROM.get(permission);
        return from != null && Build.VERSION.SDK_INT < from;
    }

    /** True when the list holds a permission that is granted on a settings page. */
    public static boolean containsSpecialPermission(List<String> permissions) {
        for (String permission : permissions) {
            if (SPECIAL.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when the list holds a background permission. */
    public static boolean containsBackgroundPermission(List<String> permissions) {
        for (String permission : permissions) {
            if (BACKGROUND.contains(permission)) {
                return true;
            }
        }
        return false;
    }
}
