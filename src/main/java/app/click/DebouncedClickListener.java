/*
 * Wraps a click listener so that clicks arriving less than one second after the last forwarded
 * click are dropped. The first click always passes because lastClickTime starts at 0.
 */
package app.click;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private long intervalMillis = 1000;
    private View.OnClickListener listener;

    public DebouncedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= intervalMillis) {
            listener.onClick(view);
            // The timestamp is taken after the wrapped listener returns, so the one-second gap
            // counts from the end of a slow handler.
            lastClickTime = System.currentTimeMillis();
        }
    }
}
