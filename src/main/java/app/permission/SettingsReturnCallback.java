package app.permission;

import java.util.List;

import callback.PermissionCallback;
import callback.ResultCallback;

// Reports all requested permissions as granted once the settings page grants them.
class SettingsReturnCallback implements ResultCallback {
    final DeniedPermissionHandler handler;
    final PermissionCallback callback;
    /**
     * Handed to onGranted unchanged. It receives the list that DeniedPermissionHandler passes as
     * allPermissions to retryRequest, not the denied list.
     */
    final List allPermissions;

    SettingsReturnCallback(DeniedPermissionHandler handler, PermissionCallback callback, List allPermissions) {
        this.handler = handler;
        this.callback = callback;
        this.allPermissions = allPermissions;
    }

    @Override
    public void onPermissionsGranted() {
        if (callback == null) {
            return;
        }
        callback.onGranted(allPermissions, true);
    }

    /**
     * Nothing is reported here, because the denial was already sent through onDenied before the
     * settings dialog appeared.
     */
    @Override
    public void onPermissionsDenied() {
    }
}
