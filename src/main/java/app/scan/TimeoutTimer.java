/*
 * Finishes an activity after 300 seconds unless schedule is called again to restart the countdown.
 * The constructor starts the first countdown. release cancels it and shuts down the single daemon
 * worker thread, after which the executor rejects further schedule calls.
 */
package app.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class TimeoutTimer {
   private final Activity activity;
   private final ScheduledExecutorService executor;
   private ScheduledFuture timeoutFuture;

   public TimeoutTimer(Activity activity) {
      this.activity = activity;
      this.executor = Executors.newSingleThreadScheduledExecutor(new TimeoutTimer.DaemonThreadFactory());
      this.timeoutFuture = null;
      this.schedule();
   }

   private final void cancelPending() {
      if (this.timeoutFuture != null) {
         // cancel(true) also interrupts the finishing task if it is already running.
         this.timeoutFuture.cancel(true);
         this.timeoutFuture = null;
      }

   }

   public void release() {
      this.cancelPending();
      this.executor.shutdown();
   }

   public void schedule() {
      this.cancelPending();
      FinishActivityListener finisher = new FinishActivityListener(this.activity);
      this.timeoutFuture = this.executor.schedule(finisher, 300L, TimeUnit.SECONDS);
   }

   private static final class DaemonThreadFactory implements ThreadFactory {
      @Override
      public Thread newThread(Runnable runnable) {
         Thread thread = new Thread(runnable);
         // A daemon thread, so a pending countdown does not on its own keep the JVM alive.
         thread.setDaemon(true);
         return thread;
      }
   }
}
