// The host's start of the app under Robolectric (the phone, not rebuilt): it launches the activity
// that the manifest's launcher intent names, with the stand-in beacons advertising and the
// permissions granted, lets it run, then prints the screen's visible text and writes a screenshot
// to target/screenshot.png. Run it with the start command in the README; it is not a test.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInHost.setUp(app, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The app runs only for this span of main-looper time (five seconds unless the
        // start.seconds system property says otherwise) and is then frozen for the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 5)));
        View decor = activity.getWindow().getDecorView();
        // The window is laid out at a fixed 1080 by 1920 pixels, whatever size the emulated
        // display has.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        StringBuilder text = new StringBuilder();
        collect(decor, text);
        System.out.println("=== " + launcher.getSimpleName() + " ===\n" + text);
        Bitmap screenshot = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: target/screenshot.png ===");
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(view.getParent() instanceof ViewGroup
                    && ((ViewGroup) view.getParent()).indexOfChild(view) < ((ViewGroup) view.getParent()).getChildCount() - 1 ? "  " : "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
