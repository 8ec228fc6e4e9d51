// Part of the stand-in for the XXPermissions library: the outcome of a visit to the settings page.
package callback;

public interface ResultCallback {
    void onPermissionsGranted();

    void onPermissionsDenied();
}
