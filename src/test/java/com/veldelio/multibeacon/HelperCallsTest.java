/*
 * Exercises small helpers used across the app: the coroutine start functions, the
 * suppressed-exception and random helpers, the typed key-value store, the permission helpers with
 * their dialogs, and the bitmap luminance source used for QR decoding. The coroutine tests hand
 * each start function a Completion that dispatches on its own single worker thread and then block
 * on its latch, which shows both the result and that the block ran through the completion's
 * dispatcher, not on the test thread. Permission tests confirm the tips dialog, answer the system
 * request through answerPermissions and then check which listener calls were made.
 */
package com.veldelio.multibeacon;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.dorlarix.BeaconConf.tools.DataStoreUtil;
import com.dorlarix.BeaconConf.tools.PermissionUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.permissionx.guolindev.dialog.DefaultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.coroutines.CoroutineUtils;
import app.errors.ThrowableUtilsKt;
import app.scan.BitmapLuminanceSource;
import app.suppression.SuppressionBridge;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.random.Random;
import kotlinx.coroutines.ExecutorsKt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest extends AppTestBase {

    /** A completion that runs its coroutine on a worker thread and records how it ended. */
    private static final class Completion implements Continuation<Object> {
        /**
         * A one-thread executor turned into a coroutine dispatcher; its context is what the
         * started coroutine sees, so the block runs on that thread.
         */
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final CoroutineContext context = ExecutorsKt.from(executor);
        final CountDownLatch done = new CountDownLatch(1);
        Object result;
        Thread thread;

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            // Kotlin passes a success value here as is and a failure as Result.Failure; the raw
            // object is kept for the test to inspect.
            this.result = result;
            this.thread = Thread.currentThread();
            // Counting down last makes the stored result and thread visible to await() once the
            // latch opens.
            done.countDown();
        }

        Object await() throws InterruptedException {
            // Fails after 5 seconds instead of hanging; the thread check proves the resume
            // happened off the calling thread.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            executor.shutdown();
            assertNotEquals(Thread.currentThread(), thread);
            return result;
        }
    }

    @Test
    public void coroutineStartsRunTheBlockThroughItsDispatcher() throws InterruptedException {
        Completion plain = new Completion();
        // The lambda returns its value at once, and that value becomes the coroutine's result.
        CoroutineUtils.startCoroutine((Function1<Continuation<?>, Object>) continuation -> "plain", plain);
        assertEquals("plain", plain.await());

        // The receiver is the block's first argument, so "cancellable" comes back as
        // "cancellable!".
        Function2<String, Continuation<?>, Object> withReceiver = (receiver, continuation) -> receiver + "!";
        Completion cancellable = new Completion();
        CoroutineUtils.startCoroutineCancellable(withReceiver, "cancellable", cancellable, null);
        assertEquals("cancellable!", cancellable.await());
        Completion defaulted = new Completion();
        // Goes through Kotlin's generated default-arguments entry with mask 4; it must give the
        // same result as the explicit call.
        CoroutineUtils.startCoroutineCancellable$default(withReceiver, "default", defaulted, null, 4, null);
        assertEquals("default!", defaulted.await());

        Completion direct = new Completion();
        // Created without interception, so any move onto the worker thread has to come from
        // startCoroutineDirect using the completion's context.
        Continuation<?> coroutine = IntrinsicsKt.createCoroutineUnintercepted(
                (Function1<Continuation<? super Object>, Object>) continuation -> "direct", direct);
        CoroutineUtils.startCoroutineDirect(coroutine, direct);
        assertEquals("direct", direct.await());
    }

    @Test
    public void aFailureWhileStartingGoesToTheCompletionAndIsRethrown() {
        IllegalStateException failure = new IllegalStateException("no context");
        List<Object> results = new ArrayList<>();
        Continuation<Object> broken = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                // Reading the context fails, so the start cannot dispatch at all.
                throw failure;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        // The same exception object both escapes the start call and reaches the completion wrapped
        // in Result.Failure.
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> CoroutineUtils.startCoroutine((Function1<Continuation<?>, Object>) continuation -> "never", broken)));
        assertSame(failure, ((Result.Failure) results.get(0)).exception);
    }

    @Test
    public void suppressionAndRandomHelpers() {
        Throwable cause = new RuntimeException("cause");
        Throwable extra = new IllegalArgumentException("extra");
        ThrowableUtilsKt.addSuppressedSafe(cause, extra);
        // Adding a throwable to itself is skipped instead of raising IllegalArgumentException as
        // Throwable.addSuppressed does, so only extra ends up suppressed.
        ThrowableUtilsKt.addSuppressedSafe(cause, cause);
        assertArrayEquals(new Throwable[]{extra}, cause.getSuppressed());
        Random random = SuppressionBridge.INSTANCE.getImplementation().createRandom();
        for (int i = 0; i < 50; i++) {
            // nextInt's upper bound is exclusive, so 1 to 7 yields 1 to 6; nextBits(3) gives at
            // most three bits, so always below 8.
            int roll = random.nextInt(1, 7);
            assertTrue(roll >= 1 && roll <= 6);
            assertTrue(random.nextBits(3) < 8);
        }
    }

    @Test
    public void dataStoreKeepsEachType() {
        DataStoreUtil.INSTANCE.putData(DataStoreUtil.ACCOUNT, "user");
        DataStoreUtil.INSTANCE.putData("count", 3);
        DataStoreUtil.INSTANCE.putData(DataStoreUtil.POLICY_IS_AGREE, true);
        DataStoreUtil.INSTANCE.putData("ratio", 0.5f);
        assertEquals("user", DataStoreUtil.INSTANCE.getStringData(DataStoreUtil.ACCOUNT));
        // TOKEN was never written and reads back as an empty string.
        assertEquals("", DataStoreUtil.INSTANCE.getStringData(DataStoreUtil.TOKEN));
        assertEquals(3, DataStoreUtil.INSTANCE.getIntData("count"));
        assertTrue(DataStoreUtil.INSTANCE.getBoolData(DataStoreUtil.POLICY_IS_AGREE));
        // A zero delta: the float must come back exactly.
        assertEquals(0.5f, DataStoreUtil.INSTANCE.getFloatData("ratio"), 0f);
    }

    @Test
    public void permissionHelpersRunTheListenerOnceGranted() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Permissions are granted at this point, so the listener runs straight away with no
        // dialog.
        PermissionUtil.startBle(activity, v -> calls.add("ble"));
        assertEquals(List.of("ble"), calls);

        shadowOf(app).denyPermissions(StandInHost.BLE_PERMISSIONS);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // After the denial the listener only runs once grantAfterTips confirms the dialog and
        // grants the request.
        PermissionUtil.startBle(activity, v -> calls.add("ble again"));
        grantAfterTips(activity, StandInHost.BLE_PERMISSIONS);
        PermissionUtil.startScan(activity, v -> calls.add("scan"));
        grantAfterTips(activity, Manifest.permission.CAMERA);
        assertEquals(List.of("ble", "ble again", "scan"), calls);

        shadowOf(app).denyPermissions(StandInHost.BLE_PERMISSIONS);
        PermissionUtil.startBle(activity, v -> calls.add("refused"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Refusing only the first permission is enough to get the settings dialog instead of the
        // listener.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED, 0, 0, 0);
        DefaultDialog settings = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getPositiveButton().performClick();
        idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // The refused request added nothing to the three earlier calls.
        assertEquals(3, calls.size());
    }

    private void grantAfterTips(AboutActivity activity, String... permissions) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // An int array of zeros means PERMISSION_GRANTED for each entry; the returned list shows
        // which permissions were requested, in order.
        assertEquals(List.of(permissions), answerPermissions(activity, new int[permissions.length]));
    }

    @Test
    public void bitmapLuminanceSourceDecodesAQrCode() throws Exception {
        // Encodes a MAC into a 200 by 200 matrix and paints it pixel by pixel; light modules use
        // an off-white, so decoding has to go through a real colour-to-luminance conversion.
        BitMatrix matrix = new QRCodeWriter().encode("AC:23:3F:A0:00:01", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.rgb(250, 240, 230));
            }
        }
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
        assertEquals("AC:23:3F:A0:00:01", new QRCodeReader().decode(binary).getText());
    }
}
