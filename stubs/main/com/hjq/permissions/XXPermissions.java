// Stand-in for the XXPermissions library (not served by a registry): checks the permissions, shows
// the rationale, asks the system through the activity and hands granted ones to the callback and
// denied ones to the interceptor; also the trip to the app's settings page.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import callback.PermissionCallback;
import callback.RationaleCallback;
import callback.ResultCallback;

public final class XXPermissions {
    private static final AtomicInteger KEYS = new AtomicInteger();
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;
    private RationaleCallback rationale;

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public static boolean isGranted(Context context, String[] permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!PermissionApi.isAddedAfterDeviceVersion(permission) && ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's settings page and reports on return whether the permissions are granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, ResultCallback callback) {
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "XXPermissions.settings." + KEYS.incrementAndGet(), new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    if (isGranted(activity, permissions)) {
                        callback.onPermissionsGranted();
                    } else {
                        callback.onPermissionsDenied();
                    }
                });
        // This always opens the app details page. XXPermissions picks a settings page that suits
        // the permissions asked for.
        launcher[0].launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public XXPermissions permission(String[] permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public XXPermissions description(RationaleCallback rationale) {
        this.rationale = rationale;
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, new String[]{permission})) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        if (rationale == null) {
            ask(denied, callback);
            return;
        }
        rationale.showRationale(activity, denied, () -> {
            ask(denied, callback);
            rationale.schedulePopup(activity, denied);
        }, () -> deliver(new ArrayList<>(), denied, callback));
    }

    private void ask(List<String> denied, PermissionCallback callback) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("XXPermissions." + KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), results -> {
                    launcher[0].unregister();
                    if (rationale != null) {
                        rationale.hide(activity, denied);
                    }
                    List<String> granted = new ArrayList<>();
                    List<String> refused = new ArrayList<>();
                    for (String permission : permissions) {
                        Boolean result = results.get(permission);
                        if (result == null ? isGranted(activity, new String[]{permission}) : result) {
                            granted.add(permission);
                        } else {
                            refused.add(permission);
                        }
                    }
                    deliver(granted, refused, callback);
                });
        // Every denied permission goes to the system dialog here, special ones included.
        // XXPermissions opens a settings page for special permissions such as SYSTEM_ALERT_WINDOW
        // rather than asking through the dialog.
        launcher[0].launch(denied.toArray(new String[0]));
    }

    private void deliver(List<String> granted, List<String> refused, PermissionCallback callback) {
        if (!granted.isEmpty()) {
            callback.onGranted(granted, refused.isEmpty());
        }
        if (refused.isEmpty()) {
            return;
        }
        boolean doNotAskAgain = true;
        for (String permission : refused) {
            doNotAskAgain &= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (interceptor != null) {
            interceptor.deniedPermissionRequest(activity, permissions, refused, doNotAskAgain, callback);
        } else {
            callback.onDenied(refused, doNotAskAgain);
        }
    }
}
