/*
 * Closes a Dialog or PopupWindow when the Activity that owns it is destroyed. bindDialog and
 * bindPopup each wrap the window in a one-shot lifecycle callback and register it. On that
 * activity's destroy event, the callback drops its activity reference and unregisters itself
 * through the same API-level branch used to register it. It then dismisses the window if it is
 * still showing.
 */
package app.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.PopupWindow;

// Dismisses a dialog or popup window when its activity is destroyed.
public abstract class ActivityDialogLifecycle {
    /**
     * Both arguments must be non-null, since activity is dereferenced in registerCallback. The
     * dialog stays reachable from the callback until the destroy event fires.
     */
    public static void bindDialog(Activity activity, final Dialog dialog) {
        registerCallback(activity, new DismissOnDestroyCallback(activity) {
            @Override
            public void onDismiss() {
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    public static void bindPopup(Activity activity, final PopupWindow popupWindow) {
        registerCallback(activity, new DismissOnDestroyCallback(activity) {
            @Override
            public void onDismiss() {
                if (!popupWindow.isShowing()) {
                    return;
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * From Android Q the activity's own registration is used, so only its events arrive. Older
     * versions register on the Application and receive every activity's events, which is why
     * onActivityDestroyed compares the activity.
     */
    private static void registerCallback(Activity activity, DismissOnDestroyCallback dismissOnDestroyCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(dismissOnDestroyCallback);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(dismissOnDestroyCallback);
        }
    }

    /**
     * Must mirror registerCallback's branch, or the callback would stay registered on the other
     * object.
     */
    private static void unregisterCallback(Activity activity, DismissOnDestroyCallback dismissOnDestroyCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.unregisterActivityLifecycleCallbacks(dismissOnDestroyCallback);
        } else {
            activity.getApplication().unregisterActivityLifecycleCallbacks(dismissOnDestroyCallback);
        }
    }

    private static abstract class DismissOnDestroyCallback implements Application.ActivityLifecycleCallbacks {
        private Activity activity;

        public abstract void onDismiss();

        private DismissOnDestroyCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (activity != this.activity) {
                return;
            }
            // Cleared before unregistering and dismissing, so a repeat destroy event for the same
            // activity no longer matches and the reference is released.
            this.activity = null;
            unregisterCallback(activity, this);
            onDismiss();
        }
    }
}
