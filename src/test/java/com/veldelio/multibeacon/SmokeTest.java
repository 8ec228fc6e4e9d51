package com.veldelio.multibeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestBase {
    @Test
    public void listStarts() {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        idle(3000);
        assertNotNull(activity);
        android.widget.TextView count = activity.findViewById(com.veldelio.beaconset.R.id.tv_device_num);
        System.out.println("COUNT " + count.getText());
    }
}
