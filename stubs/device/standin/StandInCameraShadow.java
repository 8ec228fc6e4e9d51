// Stand-in for the phone's camera (a device, not rebuilt): it remembers the opened camera so that
// StandInHost can feed it preview frames.
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StandInCameraShadow extends ShadowCamera {
    static Camera opened;

    @Implementation
    protected static Camera open() {
        // Opens camera id 0, rather than Android's first back-facing camera.
        opened = ShadowCamera.open(0);
        return opened;
    }
}
