// Part of the stand-in for the XXPermissions library: the interceptor that handles denied permissions.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

import callback.PermissionCallback;

public interface OnPermissionInterceptor {
    void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
                                 boolean doNotAskAgain, PermissionCallback callback);
}
