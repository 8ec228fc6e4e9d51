package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context that init gives it.
 */
public final class ToastHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showText(CharSequence text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showResText(int resId) {
        showText(appContext.getString(resId));
    }
}
