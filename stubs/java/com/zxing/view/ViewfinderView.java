package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zxing.camera.CameraManager;

/**
 * Stand-in for the viewfinder of the zxing camera client (com.zxing.view), which no registry
 * serves. Drawn over the camera preview: darkens all but the camera manager's framing square and
 * outlines it, in another colour while the decoder reports points of a code it sees.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int POINT_COLOR = 0xFFFFFF00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int possibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Forgets the reported points and draws afresh. */
    public void drawViewfinder() {
        possibleResultPoints = 0;
        invalidate();
    }

    /** Called from the decode thread. */
    public void addPossibleResultPoint(ResultPoint point) {
        // The points are only counted here, and they switch the outline to POINT_COLOR in onDraw;
        // the zxing viewfinder keeps each point, draws it as a dot and also animates a scanning
        // line.
        possibleResultPoints++;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        if (manager == null) {
            return;
        }
        // The frame is used without a null check; the zxing viewfinder returns from onDraw when
        // getFramingRect gives null.
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(possibleResultPoints > 0 ? POINT_COLOR : FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
