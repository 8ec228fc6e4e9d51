package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.k_2;
import com.hjq.permissions.y0;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.ToastUtil;

import java.util.List;

import callback.PermissionCallback;

/**
 * Reacts to denied permissions. It always reports them to the callback first, then either offers
 * the settings page (when z is true) or shows a toast saying what was refused.
 */
public final class DeniedPermissionHandler implements k_2 {
    /**
     * Label of the system's background option, placed inside the background-location and
     * background-sensor hints.
     */
    private String getBackgroundOptionLabel(Context context) {
        String label = "";
        // PackageManager.getBackgroundPermissionOptionLabel exists only from API 30. Older devices
        // keep the empty label and get the resource default below.
        if (Build.VERSION.SDK_INT >= 30) {
            label = String.valueOf(context.getPackageManager().getBackgroundPermissionOptionLabel());
        }
        // Also covers a device on API 30 or later that returns an empty label.
        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.common_permission_background_default_option_label);
        }
        return label;
    }

    /**
     * Cancel handler. The null check lets it run without a dialog, and i is ignored.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Callers pass the denied permissions as list and the other list as list2. So y0.s receives
     * only the denied ones, while a later grant is reported through SettingsReturnCallback for
     * list2.
     */
    private void retryRequest(Activity activity, List<String> list, final PermissionCallback permissionCallback, final List<String> list2, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        y0.s(activity, list, new SettingsReturnCallback(this, permissionCallback, list2));
    }

    private void showPermissionDialog(Activity activity, String str, String str2, boolean z, String str3, DialogInterface.OnClickListener onClickListener) {
        // Cancel only closes the dialog. The denial was already reported in e, so nothing more is
        // sent.
        createDialog(activity, str, str2, z, str3, onClickListener, activity.getString(R.string.common_permission_cancel), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
    }

    private void createDialog(Activity activity, String str, String str2, boolean z, String str3, DialogInterface.OnClickListener onClickListener, String str4, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = activity instanceof AppCompatActivity ? new AlertDialog.Builder(activity) : new AlertDialog.Builder(activity);
        Dialog create = builder.setTitle(str).setMessage(str2).setCancelable(z).setPositiveButton(str3, onClickListener).setNegativeButton(str4, onClickListener2).create();
        create.show();
        // Binds the dialog to the activity so it is dismissed when the activity is destroyed
        // rather than outliving its window.
        ActivityDialogLifecycle.bindDialog(activity, create);
    }

    // Asks the user to grant the denied permissions on the settings page.
    private void showSettingsDialog(final Activity activity, final List<String> list, final List<String> list2, final PermissionCallback permissionCallback) {
        // Stays null unless a single background permission gets its own hint below.
        String str = null;
        // A dialog cannot be shown on a finishing or destroyed activity, so nothing is offered
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String combinedDescription = PermissionMessages.getCombinedDescription(activity, list2);
        // An empty description means no permission names could be built, so the generic hint
        // without names is used.
        if (!combinedDescription.isEmpty()) {
            // Only a lone background permission gets the hint naming the background option. With
            // several permissions, the combined text is used.
            if (list2.size() == 1) {
                String str2 = list2.get(0);
                if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(str2)) {
                    str = activity.getString(R.string.common_permission_manual_assign_fail_background_location_hint, getBackgroundOptionLabel(activity));
                } else if ("android.permission.BODY_SENSORS_BACKGROUND".equals(str2)) {
                    str = activity.getString(R.string.common_permission_manual_assign_fail_background_sensors_hint, getBackgroundOptionLabel(activity));
                }
            }
            if (TextUtils.isEmpty(str)) {
                str = activity.getString(R.string.common_permission_manual_assign_fail_hint, combinedDescription);
            }
        } else {
            str = activity.getString(R.string.common_permission_manual_fail_hint);
        }
        // The list order is swapped relative to this method's parameters: retryRequest takes the
        // denied list2 first and list fourth. The dialog is cancelable.
        showPermissionDialog(activity, activity.getString(R.string.common_permission_alert), str, true, activity.getString(R.string.common_permission_goto_setting_page), (dialogInterface, i) -> retryRequest(activity, list2, permissionCallback, list, dialogInterface, i));
    }

    /**
     * onDenied runs before any UI, so the callback hears of the denial even when no dialog can be
     * shown. A null callback is skipped. When z is true the settings dialog is offered; otherwise
     * only a toast appears.
     */
    @Override // com.hjq.permissions.k_2
    public void e(Activity activity, List<String> list, List<String> list2, boolean z, PermissionCallback permissionCallback) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(list2, z);
        }
        if (z) {
            // A lone ACCESS_MEDIA_LOCATION gets a toast instead of the settings dialog, even when
            // z is true.
            if (list2.size() == 1 && "android.permission.ACCESS_MEDIA_LOCATION".equals(list2.get(0))) {
                ToastUtil.showToast(R.string.common_permission_media_location_hint_fail);
                return;
            } else {
                showSettingsDialog(activity, list, list2, permissionCallback);
                return;
            }
        }
        String combinedDescription = null;
        // A lone background permission gets a toast naming the system's background option. Any
        // other single permission falls through to the combined text.
        if (list2.size() == 1) {
            String str = list2.get(0);
            // Resolved for every single-permission case, even when the permission is not a
            // background one.
            String backgroundOptionLabel = getBackgroundOptionLabel(activity);
            if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(str)) {
                combinedDescription = activity.getString(R.string.common_permission_background_location_fail_hint, backgroundOptionLabel);
            } else if ("android.permission.BODY_SENSORS_BACKGROUND".equals(str)) {
                combinedDescription = activity.getString(R.string.common_permission_background_sensors_fail_hint, backgroundOptionLabel);
            }
            if (combinedDescription != null) {
                ToastUtil.showToast(combinedDescription);
                return;
            }
        }
        combinedDescription = PermissionMessages.getCombinedDescription(activity, list2);
        // An empty description falls back to the generic failure text.
        String string = !combinedDescription.isEmpty() ? activity.getString(R.string.common_permission_fail_assign_hint,combinedDescription) : activity.getString(R.string.common_permission_fail_hint);
        ToastUtil.showToast(string);
    }
}
