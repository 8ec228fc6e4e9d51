/*
 * Shows why permissions are requested, choosing between two paths in showRationale and recording
 * the choice in the state field. With state 1 (portrait, and no special or background permission)
 * the granted action runs at once, and a later schedulePopup call posts a popup at the top of the
 * screen 350 ms ahead. With state 0, a non-cancelable dialog waits for the user to pick granted or
 * denied. Because schedulePopup reads state, it has an effect only after showRationale has set it,
 * and hide cancels any pending popup post and dismisses both windows.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callback.RationaleCallback;

import com.hjq.permissions.PermissionApi;
import com.veldelio.beaconset.R;

import java.util.List;

public final class PermissionRationaleDisplay implements RationaleCallback {
    /**
     * A static handler on the main looper, shared by all instances; each instance tags its posts
     * with its own lock object, so hide removes only that instance's pending popup.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private PopupWindow popupWindow;
    /**
     * Starts at 0, so schedulePopup called before any showRationale posts nothing.
     */
    private int state = 0;
    private Dialog dialog;
    private final Object lock = new Object();

    /**
     * The reference is cleared only when the dialog was showing; a dialog that is already hidden
     * stays referenced until showDialog replaces it.
     */
    private void dismissDialog() {
        if (this.dialog == null) {
            return;
        } else if (!this.dialog.isShowing()) {
            return;
        } else {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    private String buildMessage(Activity activity, List<String> permissions) {
        return PermissionMessages.joinPermissionMessages(activity, permissions);
    }

    @Override
    public void showRationale(Activity activity, List permissions, Runnable grantedAction, Runnable deniedAction) {
        if (!PermissionApi.containsSpecialPermission(permissions)) {
            // Portrait selects the popup path unless a background permission is asked for. A
            // special permission always uses the dialog path.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.state = 1;
            } else {
                this.state = 0;
            }

            if (PermissionApi.containsBackgroundPermission(permissions)) {
                this.state = 0;
            }
        } else {
            this.state = 0;
        }

        if (this.state == 1) {
            // On the popup path no confirmation is asked: the granted action runs immediately and
            // deniedAction is never called here.
            grantedAction.run();
        } else {
            // The message has one line per distinct label from joinPermissionMessages, and each
            // button handler dismisses the dialog before running its action.
            this.showDialog(activity, activity.getString(R.string.common_permission_description_title), this.buildMessage(activity, permissions), activity.getString(R.string.common_permission_granted), (dialogInterface, which) -> {
                onGrantedClick(grantedAction, dialogInterface, which);
            }, activity.getString(R.string.common_permission_denied), (dialogInterface, which) -> {
                onDeniedClick(deniedAction, dialogInterface, which);
            });
        }
    }

    private void showPopup(Activity activity, String message) {
        // A showing earlier popup is dismissed first, so at most one popup from this instance is
        // on screen.
        if (this.popupWindow != null) {
            this.dismissPopup();
        }

        // Skipped when the activity is finishing or destroyed, so no window is attached to an
        // activity that is going away.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
            // Inflated against the decor view without attaching, so the root supplies layout
            // params but the view is added only through the popup.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.permission_description_popup, decorView, false);
            this.popupWindow = new PopupWindow(activity);
            this.popupWindow.setContentView(contentView);
            // Full width, content height, placed at the top below.
            this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // The transparent background together with outside-touchable lets a tap outside the
            // popup close it.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.popupWindow.setTouchable(true);
            this.popupWindow.setOutsideTouchable(true);
            ((TextView)this.popupWindow.getContentView().findViewById(R.id.tv_permission_description_message)).setText(message);
            this.popupWindow.showAtLocation(decorView, Gravity.TOP, 0, 0);
            ActivityDialogLifecycle.bindPopup(activity, this.popupWindow);
        }
    }

    @Override
    public void schedulePopup(Activity activity, List permissions) {
        if (this.state != 1) {
            return;
        }

        // Posted with this.lock as its token at the current uptime plus 350 ms; the message text
        // is built when the post runs, not when it is scheduled.
        MAIN_HANDLER.postAtTime(() -> {
            showPendingPopup(activity, permissions);
        }, this.lock, SystemClock.uptimeMillis() + 350L);
    }

    @Override
    public void hide(Activity activity, List permissions) {
        // Pending popup posts are cleared first, so a popup scheduled within the last 350 ms does
        // not appear after hide.
        MAIN_HANDLER.removeCallbacksAndMessages(this.lock);
        this.dismissPopup();
        this.dismissDialog();
    }

    private void showDialog(Activity activity, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        if (this.dialog != null) {
            this.dismissDialog();
        }

        if (!activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialog.Builder builder;
            if (activity instanceof AppCompatActivity) {
                builder = new AlertDialog.Builder(activity);
            } else {
                builder = new AlertDialog.Builder(activity);
            }

            // Not cancelable, so back presses and outside taps leave it open; it closes through a
            // button handler or through hide.
            this.dialog = builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener).create();
            this.dialog.show();
            ActivityDialogLifecycle.bindDialog(activity, this.dialog);
        }
    }

    private void dismissPopup() {
        if (this.popupWindow == null) {
            return;
        } else if (!this.popupWindow.isShowing()) {
            return;
        } else {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * Dismisses the dialog, then runs the action; the denied handler below follows the same order.
     */
    private static void onGrantedClick(Runnable action, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        action.run();
    }

    private static void onDeniedClick(Runnable action, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        action.run();
    }

    /**
     * Runs on the main thread from the handler post, so it reads the permissions list as it is
     * when the delay ends.
     */
    private void showPendingPopup(Activity activity, List<String> permissions) {
        this.showPopup(activity, this.buildMessage(activity, permissions));
    }
}
