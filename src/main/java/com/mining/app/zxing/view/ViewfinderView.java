/*
 * Draws a scanning overlay over a camera preview. addPossibleResultPoint may be called from any
 * thread: it appends under the list's lock and uses postInvalidate. onDraw reads the list under
 * the same lock.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims the preview outside a centred square frame and marks the candidate points the decoder
 * reports, in preview coordinates scaled to this view.
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * The defaults of 1 keep the point scaling in onDraw from dividing by zero before
     * setPreviewSize is called.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is two-thirds of the shorter side and centred; for example, 1080×1920 gives
        // side 720, left 180 and top 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setColor(0x60000000);
        // Four bands (above, left, right and below) dim everything outside the frame without
        // overdrawing it.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + side, top + side, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Scales preview coordinates to the view size; for example, x 640 in a 1280-wide
                // preview lands at 540 in a 1080-wide view.
                canvas.drawCircle(point.getX() * width / previewWidth, point.getY() * height / previewHeight, 6, paint);
            }
        }
    }
}
