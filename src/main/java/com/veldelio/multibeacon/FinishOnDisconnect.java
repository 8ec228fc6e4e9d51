/*
 * Closes the given activity when its beacon connection reports a disconnect or a failed connect;
 * all other states and all write reports are ignored.
 */
package com.veldelio.multibeacon;

import android.app.Activity;

import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;

/**
 * Connection listener of the editor screens: a lost or failed link closes the screen.
 */
class FinishOnDisconnect implements MinewBeaconConnectionListener {
    private final Activity activity;

    FinishOnDisconnect(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onChangeState(MinewBeaconConnection connection, ConnectionState state) {
        // Only these two states act. The finish is posted to the UI thread, so it runs there
        // whichever thread delivers the state.
        if (state == ConnectionState.BeaconStatus_Disconnect || state == ConnectionState.BeaconStatus_ConnectFailed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onWriteSettings(MinewBeaconConnection connection, boolean success, boolean reportResult) {
    }
}
