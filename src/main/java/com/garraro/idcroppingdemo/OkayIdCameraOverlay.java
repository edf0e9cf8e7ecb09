/*
 * Draws a dimmed gradient over the camera preview with a rounded transparent window where the ID
 * card should sit, and reports that window's rectangle to one listener. The rectangle is computed
 * in onSizeChanged. A copy is sent then, or at once from setFrameListener if a size is already
 * known, so the listener gets it whichever happens first.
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

public class OkayIdCameraOverlay extends View {

    public interface FrameListener {
        void onFrameReady(RectF frameRect);
    }

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until the first layout, and callers only ever get copies, so they cannot move the
     * window.
     */
    private final RectF frame = new RectF();
    private FrameListener listener;

    public OkayIdCameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Software layer type keeps the CLEAR-mode cut-out in onDraw drawn on the CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
        // Before the first layout the frame is empty, so the listener is only called later from
        // onSizeChanged; a null listener would throw here once the frame is set.
        if (!frame.isEmpty()) {
            listener.onFrameReady(new RectF(frame));
        }
    }

    public RectF getFrameRect() {
        return new RectF(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Card frame scaled from a 1080x1920 reference layout, plus a 10% margin
        float scale = Math.min(w / 1080f, h / 1920f);
        // For a 1080x1920 view the scale is 1, so the card is 840x530 and the frame with its
        // margin is 924x583.
        float cardWidth = 840f * scale;
        float cardHeight = 530f * scale;
        float marginWidth = cardWidth * 0.10f;
        float marginHeight = cardHeight * 0.10f;

        float totalWidth = cardWidth + marginWidth;
        float totalHeight = cardHeight + marginHeight;

        float verticalOffset = h * 0.06f;
        float left = (w - totalWidth) / 2f;
        // With those numbers, left is 78 and top is (1920-583)/2 minus a 115.2 offset, about 553,
        // which lifts the window above centre.
        float top = (h - totalHeight) / 2f - verticalOffset;
        frame.set(left, top, left + totalWidth, top + totalHeight);

        overlayPaint.setShader(new LinearGradient(
                0, 0, w, 0,
                new int[]{Color.argb(230, 18, 55, 70), Color.argb(230, 43, 29, 62)},
                null,
                Shader.TileMode.CLAMP
        ));

        if (listener != null) {
            listener.onFrameReady(new RectF(frame));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The scrim is drawn into an offscreen layer so the CLEAR paint erases only the scrim's
        // pixels, and restoring the layer composites the holed scrim over the preview.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        canvas.drawRoundRect(frame, dp(22), dp(22), clearPaint);
        canvas.restoreToCount(saveCount);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
