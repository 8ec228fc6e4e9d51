/*
 * Static wrappers over AndroidX and PermissionX: one checks whether app notifications are enabled,
 * one starts a PermissionX request for a FragmentActivity, and one tests a single runtime
 * permission.
 */
package app.permission.support;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;

public abstract class PermissionHelper {
    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static PermissionMediator newRequester(FragmentActivity fragmentActivity) {
        return PermissionX.init(fragmentActivity);
    }

    /**
     * True only for PERMISSION_GRANTED, so a denied result gives false.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
