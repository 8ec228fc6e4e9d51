// Stand-in for the SVProgressHUD library (not served by a registry): a progress overlay laid over
// the activity's content. showWithStatus(text) shows it with the text, dismiss() removes it,
// isShowing() tells whether it shows.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the overlay once, on the first showWithStatus, and reuses it, so a later call while it
 * shows only changes the text; the context must be an Activity, since it is cast to one.
 */
public class SVProgressHUD {
    private final Context context;
    private LinearLayout overlay;
    private TextView label;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String text) {
        if (overlay == null) {
            overlay = new LinearLayout(context);
            overlay.setOrientation(LinearLayout.VERTICAL);
            overlay.setGravity(Gravity.CENTER);
            overlay.setPadding(48, 48, 48, 48);
            overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
            overlay.addView(new ProgressBar(context));
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            overlay.addView(label);
        }
        label.setText(text);
        if (overlay.getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null;
    }
}
