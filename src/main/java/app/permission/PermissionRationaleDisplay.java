package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callback.RationaleCallback;

import com.hjq.permissions.y0;
import com.veldelio.beaconset.R;

import java.util.List;

/**
 * Shows the rationale in one of two ways: as a non-cancelable dialog before the request, or as a
 * popup at the top shortly after the request starts. state records which way showRationale chose,
 * and schedulePopup reads it.
 */
public final class PermissionRationaleDisplay implements RationaleCallback {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private PopupWindow popupWindow;
    private int state = 0;
    private Dialog dialog;
    /**
     * Used only as a token: delayed popups are posted with it, so hide() can remove all of them in
     * one call.
     */
    private final Object lock = new Object();

    /**
     * Only a dialog that is still showing is dismissed and released. One already closed keeps its
     * reference until showDialog replaces it.
     */
    private void dismissDialog() {
        Dialog current = this.dialog;
        if (current == null) {
            return;
        } else if (!current.isShowing()) {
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
        if (!y0.c(permissions)) {
            // Orientation 1 is portrait, which selects the popup path unless y0.b is true. When
            // y0.c is true, the dialog path is always used.
            if (activity.getResources().getConfiguration().orientation == 1) {
                this.state = 1;
            } else {
                this.state = 0;
            }

            if (y0.b(permissions)) {
                this.state = 0;
            }
        } else {
            this.state = 0;
        }

        if (this.state == 1) {
            // On the popup path the request proceeds at once, and deniedAction is not run here.
            grantedAction.run();
        } else {
            this.showDialog(activity, activity.getString(R.string.common_permission_description_title), this.buildMessage(activity, permissions), activity.getString(R.string.common_permission_granted), (dialogInterface, which) -> {
                onGrantedClick(grantedAction, dialogInterface, which);
            }, activity.getString(R.string.common_permission_denied), (dialogInterface, which) -> {
                onDeniedClick(deniedAction, dialogInterface, which);
            });
        }
    }

    private void showPopup(Activity activity, String message) {
        if (this.popupWindow != null) {
            this.dismissPopup();
        }

        // Nothing is shown for an activity that is finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
            View contentView = LayoutInflater.from(activity).inflate(R.layout.permission_description_popup, decorView, false);
            this.popupWindow = new PopupWindow(activity);
            this.popupWindow.setContentView(contentView);
            // -1 is full width and -2 wraps the content height; 48 below places the popup at the
            // top.
            this.popupWindow.setWidth(-1);
            this.popupWindow.setHeight(-2);
            this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // Colour 0 gives a fully transparent background.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.setTouchable(true);
            this.popupWindow.setOutsideTouchable(true);
            ((TextView)this.popupWindow.getContentView().findViewById(R.id.tv_permission_description_message)).setText(message);
            this.popupWindow.showAtLocation(decorView, 48, 0, 0);
            ActivityDialogLifecycle.bindPopup(activity, this.popupWindow);
        }
    }

    @Override
    public void schedulePopup(Activity activity, List permissions) {
        if (this.state != 1) {
            return;
        }

        // The popup appears 350 ms after scheduling, unless hide() removes it by token first.
        MAIN_HANDLER.postAtTime(() -> {
            showPendingPopup(activity, permissions);
        }, this.lock, SystemClock.uptimeMillis() + 350L);
    }

    @Override
    public void hide(Activity activity, List permissions) {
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

            // The dialog is not cancelable, so back or an outside touch cannot close it. One of
            // the two buttons must be pressed, and exactly one action runs.
            this.dialog = builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener).create();
            this.dialog.show();
            ActivityDialogLifecycle.bindDialog(activity, this.dialog);
        }
    }

    private void dismissPopup() {
        PopupWindow current = this.popupWindow;
        if (current == null) {
            return;
        } else if (!current.isShowing()) {
            return;
        } else {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * The dialog is dismissed before the action runs.
     */
    private static void onGrantedClick(Runnable action, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        action.run();
    }

    private static void onDeniedClick(Runnable action, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        action.run();
    }

    private void showPendingPopup(Activity activity, List<String> permissions) {
        this.showPopup(activity, this.buildMessage(activity, permissions));
    }
}
