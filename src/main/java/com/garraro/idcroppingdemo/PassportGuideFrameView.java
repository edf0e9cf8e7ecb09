/*
 * Draws the passport guide as a red rounded outline, then the MRZ crop area as a translucent fill
 * with its own outline. Both rectangles come from the GuideFrameView base class.
 * PassportCameraOverlay reads the same guide rectangle to cut its window, so the two views stay
 * aligned.
 */
package com.garraro.idcroppingdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garraro.passportnfc.view.GuideFrameView;

public class PassportGuideFrameView extends GuideFrameView {

    private final Paint passportPaint = createPaint(Color.RED, 6f);
    private final Paint mrzPaint = createPaint(Color.rgb(52, 199, 89), 5f);
    private final Paint mrzFillPaint = createFillPaint(Color.argb(51, 52, 199, 89));

    public PassportGuideFrameView(Context context) {
        super(context);
    }

    public PassportGuideFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overriding draw without calling super skips the base view's own drawing, so only these
     * shapes appear. Nothing is drawn while the guide rectangle is null, and the MRZ area is
     * skipped while its rectangle is null.
     */
    @Override
    public void draw(Canvas canvas) {
        RectF passportRectF = getGuideFrameRect();
        if (passportRectF == null) {
            return;
        }

        // The corner radius is 14 dp, for example 42 px at density 3.0, while the stroke widths
        // are raw pixels.
        float radius = 14f * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(passportRectF, radius, radius, passportPaint);

        RectF mrzCropRectF = getCropFrameRect();
        if (mrzCropRectF == null) {
            return;
        }

        // The fill is drawn first and the outline second, so the stroke stays on top; a fill alpha
        // of 51 out of 255 is 20% opacity.
        canvas.drawRect(mrzCropRectF, mrzFillPaint);
        canvas.drawRect(mrzCropRectF, mrzPaint);
    }

    private static Paint createPaint(int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    private static Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
