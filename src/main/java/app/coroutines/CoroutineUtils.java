/*
 * Starts Kotlin coroutines through the dispatcher of their completion's context. Each entry point
 * creates or takes a coroutine, wraps it with IntrinsicsKt.intercepted, and resumes it with Unit
 * through resumeCancellableWith. If creation or dispatch throws, the failure is first delivered to
 * the completion continuation and then rethrown to the caller, so both sides see it.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineUtils {
   public static final void startCoroutine(Function1 block, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }

   }

   /**
    * When bit value 4 is set in mask, onCancellation is reset to null before delegating; other
    * mask bits and marker do not change the call.
    */
   public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCoroutineCancellable(block, receiver, completion, onCancellation);
   }

   public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }

   }

   /**
    * Unlike the other entry points, the coroutine is already created here, so only interception
    * and the first resume happen.
    */
   public static final void startCoroutineDirect(Continuation coroutine, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }

   }

   private static final void resumeWithException(Continuation completion, Throwable exception) {
      try {
         // Completion is resumed with a failure Result first, and the throw right after then
         // surfaces the same throwable through rethrow. If resumeWith itself throws, that
         // throwable propagates instead.
         completion.resumeWith(ResultKt.createFailure(exception));
         throw exception;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
