// Part of the stand-in for the XXPermissions library: shows why permissions are asked for.
package callback;

import android.app.Activity;

import java.util.List;

public interface RationaleCallback {
    void showRationale(Activity activity, List<String> permissions, Runnable grantedAction, Runnable deniedAction);

    void schedulePopup(Activity activity, List<String> permissions);

    void hide(Activity activity, List<String> permissions);
}
