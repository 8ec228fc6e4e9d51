/*
 * Reads QR codes from the camera's preview frames and hands the first decoded text back to the
 * caller. onCreate prepares the preview surface, the decode hints and the timer. onResume starts
 * the timer and opens the camera with this activity as the preview callback. onPause releases the
 * camera so that the next onResume can reopen it. Each frame is decoded on its own until one
 * succeeds, which sets RESULT_OK with the "result" extra and finishes.
 */
package com.veldelio.multibeacon;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.view.ViewfinderView;
import com.veldelio.beaconset.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import app.scan.FinishActivityListener;
import app.scan.TimeoutTimer;
import app.viewfinder.ViewfinderResultPointCallback;

/**
 * Reads a QR code from the camera preview and returns its text under "result". A screen left
 * idle is closed by TimeoutTimer; a camera that cannot open gives an error dialog that closes it.
 */
public class MipcaActivityCapture extends AppCompatActivity implements Camera.PreviewCallback {

    private Camera camera;
    private ViewfinderView viewfinderView;
    private SurfaceHolder surfaceHolder;
    private TimeoutTimer timeoutTimer;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = findViewById(R.id.viewfinder_view);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Asks the reader to report the points it finds, so the viewfinder can draw them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        timeoutTimer = new TimeoutTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeoutTimer.schedule();
        try {
            // Any RuntimeException from opening or setting up the camera lands in the dialog path
            // below.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Gives the viewfinder the preview size so it can place its drawing against the frame.
            viewfinderView.setPreviewSize(size.width, size.height);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            // One listener serves both the OK button and cancelling the dialog, so either one
            // closes the screen.
            FinishActivityListener listener = new FinishActivityListener(this);
            new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.camera_error)
                    .setPositiveButton(R.string.ok, listener).setOnCancelListener(listener).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used, uncropped and not mirrored, with luminance read from the start
        // of the preview buffer.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            // The callback is removed before finishing, so no more frames are decoded after a
            // result.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // camera is null when opening failed or it was already released. Setting it to null
        // afterwards keeps a second pause from releasing it twice.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is released only here, because it lives across the pause and resume cycle.
        timeoutTimer.release();
    }
}
