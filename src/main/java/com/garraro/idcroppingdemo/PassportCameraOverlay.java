/*
 * Paints a dimmed gradient over the whole view and erases a rounded window where the sibling
 * PassportGuideFrameView reports its guide frame, so only that area stays clear. The frame view is
 * looked up by id in the root view on every draw. Until it yields a non-empty rectangle, this view
 * keeps redrawing itself every 50 ms.
 */
package com.garraro.idcroppingdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class PassportCameraOverlay extends View {

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PassportCameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR sets every pixel it covers to fully transparent, which is what cuts the window
        // into the overlay.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient runs left to right across the current width, so it is rebuilt whenever the
        // view is resized.
        overlayPaint.setShader(new LinearGradient(
                0f,
                0f,
                w,
                0f,
                new int[] {
                        Color.argb(230, 18, 55, 70),
                        Color.argb(230, 43, 29, 62)
                },
                null,
                Shader.TileMode.CLAMP
        ));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF guideFrame = null;
        View guideFrameView = getRootView().findViewById(R.id.guide_frame_view);
        if (guideFrameView instanceof PassportGuideFrameView) {
            guideFrame = ((PassportGuideFrameView) guideFrameView).getGuideFrameRect();
        }

        // Drawing into a separate layer limits the CLEAR erase to this overlay's own pixels;
        // restoreToCount then composites the layer onto the canvas.
        int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), overlayPaint);

        if (guideFrame != null && !guideFrame.isEmpty()) {
            // The corner radius is 22 dp; for example, that is 44 px at density 2.0.
            canvas.drawRoundRect(guideFrame, dp(22f), dp(22f), clearPaint);
        } else {
            // Polls by rescheduling a draw while the guide rectangle is still null or empty, so
            // the window appears once the frame view has one.
            postInvalidateDelayed(50);
        }
        canvas.restoreToCount(saveCount);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
