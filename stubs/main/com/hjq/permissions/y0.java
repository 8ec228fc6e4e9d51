// Part of the stand-in for the XXPermissions library (not served by a registry): permission facts and
// the trip to the app's settings page.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import callback.ResultCallback;

public final class y0 {
    private static final AtomicInteger KEYS = new AtomicInteger();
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

    private y0() {
    }

    /** True when this API level does not ask for the permission at run time. */
    public static boolean n(String permission) {
        Integer from = RUNTIME_FROM.get(permission);
        return from != null && Build.VERSION.SDK_INT < from;
    }

    /** True when the list holds a permission that is granted on a settings page. */
    public static boolean c(List<String> permissions) {
        for (String permission : permissions) {
            if (SPECIAL.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when the list holds a background permission. */
    public static boolean b(List<String> permissions) {
        for (String permission : permissions) {
            if (BACKGROUND.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the app's settings page and reports on return whether the permissions are granted. */
    public static void s(Activity activity, List<String> permissions, ResultCallback callback) {
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "y0.settings." + KEYS.incrementAndGet(), new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    if (XXPermissions.isGranted(activity, permissions)) {
                        callback.onPermissionsGranted();
                    } else {
                        callback.onPermissionsDenied();
                    }
                });
        launcher[0].launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
