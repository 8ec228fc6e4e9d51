/*
 * Finishes the given activity on any of three triggers, a dialog button click, a dialog cancel, or
 * a direct run such as a scheduled task, all routed through run.
 */
package app.scan;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {
   private final Activity activity;

   public FinishActivityListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.run();
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.run();
   }

   @Override
   public void run() {
      this.activity.finish();
   }
}
