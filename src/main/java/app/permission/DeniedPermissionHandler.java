package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.ToastUtil;

import java.util.List;

import callback.PermissionCallback;

/**
 * Reacts to denied permissions. It always reports them to the callback first, then either offers
 * the settings page (when doNotAskAgain is true) or shows a toast saying what was refused.
 */
public final class DeniedPermissionHandler implements OnPermissionInterceptor {
    /**
     * Label of the system's background option, placed inside the background-location and
     * background-sensor hints.
     */
    private String getBackgroundOptionLabel(Context context) {
        String label = "";
        // PackageManager.getBackgroundPermissionOptionLabel exists only from API 30. Older devices
        // keep the empty label and get the resource default below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            label = String.valueOf(context.getPackageManager().getBackgroundPermissionOptionLabel());
        }
        // Also covers a device on API 30 or later that returns an empty label.
        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.common_permission_background_default_option_label);
        }
        return label;
    }

    /**
     * Cancel handler. The null check lets it run without a dialog, and which is ignored.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Callers pass the denied permissions as deniedPermissions and the other list as
     * allPermissions. So startPermissionActivity receives only the denied ones, while a later grant
     * is reported through SettingsReturnCallback for allPermissions.
     */
    private void retryRequest(Activity activity, List<String> deniedPermissions, final PermissionCallback permissionCallback, final List<String> allPermissions, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        XXPermissions.startPermissionActivity(activity, deniedPermissions, new SettingsReturnCallback(this, permissionCallback, allPermissions));
    }

    private void showPermissionDialog(Activity activity, String title, String message, boolean cancelable, String positiveText, DialogInterface.OnClickListener onClickListener) {
        // Cancel only closes the dialog. The denial was already reported in
        // deniedPermissionRequest, so nothing more is sent.
        createDialog(activity, title, message, cancelable, positiveText, onClickListener, activity.getString(R.string.common_permission_cancel), (dialogInterface, which) -> dismissDialog(dialogInterface, which));
    }

    private void createDialog(Activity activity, String title, String message, boolean cancelable, String positiveText, DialogInterface.OnClickListener onClickListener, String negativeText, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = activity instanceof AppCompatActivity ? new AlertDialog.Builder(activity) : new AlertDialog.Builder(activity);
        Dialog create = builder.setTitle(title).setMessage(message).setCancelable(cancelable).setPositiveButton(positiveText, onClickListener).setNegativeButton(negativeText, onClickListener2).create();
        create.show();
        // Binds the dialog to the activity so it is dismissed when the activity is destroyed
        // rather than outliving its window.
        ActivityDialogLifecycle.bindDialog(activity, create);
    }

    // Asks the user to grant the denied permissions on the settings page.
    private void showSettingsDialog(final Activity activity, final List<String> allPermissions, final List<String> deniedPermissions, final PermissionCallback permissionCallback) {
        // Stays null unless a single background permission gets its own hint below.
        String message = null;
        // A dialog cannot be shown on a finishing or destroyed activity, so nothing is offered
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String combinedDescription = PermissionMessages.getCombinedDescription(activity, deniedPermissions);
        // An empty description means no permission names could be built, so the generic hint
        // without names is used.
        if (!combinedDescription.isEmpty()) {
            // Only a lone background permission gets the hint naming the background option. With
            // several permissions, the combined text is used.
            if (deniedPermissions.size() == 1) {
                String permission = deniedPermissions.get(0);
                if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
                    message = activity.getString(R.string.common_permission_manual_assign_fail_background_location_hint, getBackgroundOptionLabel(activity));
                } else if ("android.permission.BODY_SENSORS_BACKGROUND".equals(permission)) {
                    message = activity.getString(R.string.common_permission_manual_assign_fail_background_sensors_hint, getBackgroundOptionLabel(activity));
                }
            }
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.common_permission_manual_assign_fail_hint, combinedDescription);
            }
        } else {
            message = activity.getString(R.string.common_permission_manual_fail_hint);
        }
        // The list order is swapped relative to this method's parameters: retryRequest takes the
        // denied list first and the whole list fourth. The dialog is cancelable.
        showPermissionDialog(activity, activity.getString(R.string.common_permission_alert), message, true, activity.getString(R.string.common_permission_goto_setting_page), (dialogInterface, which) -> retryRequest(activity, deniedPermissions, permissionCallback, allPermissions, dialogInterface, which));
    }

    /**
     * onDenied runs before any UI, so the callback hears of the denial even when no dialog can be
     * shown. A null callback is skipped. When doNotAskAgain is true the settings dialog is offered;
     * otherwise only a toast appears.
     */
    @Override
    public void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean doNotAskAgain, PermissionCallback permissionCallback) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermissions, doNotAskAgain);
        }
        if (doNotAskAgain) {
            // A lone ACCESS_MEDIA_LOCATION gets a toast instead of the settings dialog, even when
            // doNotAskAgain is true.
            if (deniedPermissions.size() == 1 && "android.permission.ACCESS_MEDIA_LOCATION".equals(deniedPermissions.get(0))) {
                ToastUtil.showToast(R.string.common_permission_media_location_hint_fail);
                return;
            } else {
                showSettingsDialog(activity, allPermissions, deniedPermissions, permissionCallback);
                return;
            }
        }
        String combinedDescription = null;
        // A lone background permission gets a toast naming the system's background option. Any
        // other single permission falls through to the combined text.
        if (deniedPermissions.size() == 1) {
            String permission = deniedPermissions.get(0);
            // Resolved for every single-permission case, even when the permission is not a
            // background one.
            String backgroundOptionLabel = getBackgroundOptionLabel(activity);
            if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
                combinedDescription = activity.getString(R.string.common_permission_background_location_fail_hint, backgroundOptionLabel);
            } else if ("android.permission.BODY_SENSORS_BACKGROUND".equals(permission)) {
                combinedDescription = activity.getString(R.string.common_permission_background_sensors_fail_hint, backgroundOptionLabel);
            }
            if (combinedDescription != null) {
                ToastUtil.showToast(combinedDescription);
                return;
            }
        }
        combinedDescription = PermissionMessages.getCombinedDescription(activity, deniedPermissions);
        // An empty description falls back to the generic failure text.
        String hint = !combinedDescription.isEmpty() ? activity.getString(R.string.common_permission_fail_assign_hint,combinedDescription) : activity.getString(R.string.common_permission_fail_hint);
        ToastUtil.showToast(hint);
    }
}
