// Part of the stand-in for the XXPermissions library (not served by a registry): the result callback.
package callback;

import java.util.List;

public interface PermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
