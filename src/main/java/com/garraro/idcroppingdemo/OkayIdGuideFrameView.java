/*
 * Draws the card guide inside the overlay's window: thick corner brackets, thin edge lines, a
 * centred card icon, and an optional success circle with a tick. The rectangle arrives through
 * setFrameRect, and nothing is drawn until it does. Border colour, the front-to-back flip of the
 * icon and the success animation are driven from outside through public methods. ObjectAnimator
 * calls setFlipRotation, setSuccessScale and setTickProgress by property name, and each of these
 * invalidates the view so it redraws.
 */
package com.garraro.idcroppingdemo;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garraro.identity.view.GuideFrameView;

public class OkayIdGuideFrameView extends GuideFrameView {

    /**
     * Null until setFrameRect is called, and always held as a private copy.
     */
    private RectF frameRect;

    /**
     * Stroke widths are raw pixels; only the corner paint changes colour.
     */
    private final Paint cornerPaint = paint(10f);
    private final Paint linePaint = paint(1f);
    private final Paint iconPaint = paint(8f);

    private final Drawable frontIcon;
    private final Drawable backIcon;

    /**
     * Runs from 0 to 180 degrees while the icon flips.
     */
    private float flipRotation;
    private boolean showBackIcon;
    /** The last flip started, which resetToFront cancels so it cannot turn the icon back over. */
    @Nullable
    private ObjectAnimator flipAnimator;

    private float successScale;
    private float tickProgress;
    private boolean showSuccess;

    public OkayIdGuideFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontIcon = ContextCompat.getDrawable(context, R.drawable.okaycam_id_card_24dp);
        backIcon = ContextCompat.getDrawable(context, R.drawable.okaycam_id_card_back_24dp);
    }

    private Paint paint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(Color.WHITE);
        return paint;
    }

    public void setFrameRect(RectF rect) {
        frameRect = new RectF(rect);
        invalidate();
    }

    @Nullable
    public RectF getGuideFrameRect() {
        return frameRect == null ? null : new RectF(frameRect);
    }

    public void changeBorderPaint(int color) {
        cornerPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // No drawing happens before the overlay reports its window.
        if (frameRect == null) return;

        float left = frameRect.left;
        float top = frameRect.top;
        float right = frameRect.right;
        float bottom = frameRect.bottom;

        // Raw pixels, not density-scaled; each bracket reaches 130 px along both edges, so a frame
        // under 260 px on a side has overlapping brackets.
        float radius = 70f;
        float cornerLength = 130f;

        Path corners = new Path();
        corners.moveTo(left + cornerLength, top);
        corners.lineTo(left + radius, top);
        // Each bracket starts 130 px along one edge, runs to where the corner arc begins, turns a
        // quarter circle of radius 70, then runs along the other edge.
        corners.arcTo(new RectF(left, top, left + radius * 2, top + radius * 2), -90, -90);
        corners.lineTo(left, top + cornerLength);

        corners.moveTo(right - cornerLength, top);
        corners.lineTo(right - radius, top);
        corners.arcTo(new RectF(right - radius * 2, top, right, top + radius * 2), -90, 90);
        corners.lineTo(right, top + cornerLength);

        corners.moveTo(right, bottom - cornerLength);
        corners.lineTo(right, bottom - radius);
        corners.arcTo(new RectF(right - radius * 2, bottom - radius * 2, right, bottom), 0, 90);
        corners.lineTo(right - cornerLength, bottom);

        corners.moveTo(left + cornerLength, bottom);
        corners.lineTo(left + radius, bottom);
        corners.arcTo(new RectF(left, bottom - radius * 2, left + radius * 2, bottom), 90, 90);
        corners.lineTo(left, bottom - cornerLength);

        canvas.drawPath(corners, cornerPaint);

        Path lines = new Path();
        // The thin lines run between the arcs on all four sides, so they join the brackets.
        lines.moveTo(left + radius, top);
        lines.lineTo(right - radius, top);
        lines.moveTo(left + radius, bottom);
        lines.lineTo(right - radius, bottom);
        lines.moveTo(left, top + radius);
        lines.lineTo(left, bottom - radius);
        lines.moveTo(right, top + radius);
        lines.lineTo(right, bottom - radius);

        canvas.drawPath(lines, linePaint);

        float centerX = frameRect.centerX();
        float centerY = frameRect.centerY();

        // The absolute cosine gives 1 at 0 degrees, 0.5 at 60, 0 at 90 (icon edge-on) and 1 again
        // at 180, so the icon narrows and widens like a card turning.
        float scaleX = Math.abs((float) Math.cos(Math.toRadians(flipRotation)));
        canvas.save();
        canvas.scale(scaleX, 1f, centerX, centerY);
        // The back image is used once the angle passes 90 degrees, or after setFlipRotation has
        // latched showBackIcon.
        drawCardIcon(canvas, centerX, centerY, showBackIcon || flipRotation > 90f);
        canvas.restore();

        if (showSuccess) {
            drawSuccess(canvas, centerX, centerY);
        }
    }

    private void drawCardIcon(Canvas canvas, float centerX, float centerY, boolean backSide) {
        Drawable icon = backSide ? backIcon : frontIcon;
        if (icon == null) return;

        // For a 924 px frame the icon is 203 px square, so half is 101.
        int iconSize = (int) (frameRect.width() * 0.22f);
        int half = iconSize / 2;
        icon.setBounds(
                (int) centerX - half,
                (int) centerY - half,
                (int) centerX + half,
                (int) centerY + half
        );
        icon.setAlpha(255);
        icon.draw(canvas);
    }

    private void drawSuccess(Canvas canvas, float centerX, float centerY) {
        // For a 924 px frame the circle radius is about 81 px.
        float radius = frameRect.width() * 0.088f;

        canvas.save();
        // Only the circle is scaled; the tick is drawn full size and grows by length instead.
        canvas.scale(successScale, successScale, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, iconPaint);
        canvas.restore();

        Path tick = new Path();
        tick.moveTo(centerX - radius / 3f, centerY);
        tick.lineTo(centerX - radius / 8f, centerY + radius / 3f);
        tick.lineTo(centerX + radius / 3f, centerY - radius / 3f);

        PathMeasure measure = new PathMeasure(tick, false);
        Path partial = new Path();
        // Draws the first tickProgress fraction of the tick's length, so 0.5 shows half the
        // stroke.
        measure.getSegment(0, measure.getLength() * tickProgress, partial, true);
        canvas.drawPath(partial, iconPaint);
    }

    public void flipToBackIcon() {
        // Reset so the switch to the back image happens when the animator passes 90 degrees.
        showBackIcon = false;
        ObjectAnimator flip = ObjectAnimator.ofFloat(this, "flipRotation", 0f, 180f);
        flip.setDuration(1000);
        flip.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator = flip;
        flip.start();
    }

    public void showSuccessAnimated() {
        showSuccess = true;
        successScale = 0f;
        tickProgress = 0f;

        // The circle overshoots to 1.1 and settles at 1 over 400 ms.
        ObjectAnimator scale = ObjectAnimator.ofFloat(this, "successScale", 0f, 1.1f, 1f);
        scale.setDuration(400);
        scale.start();

        ObjectAnimator tick = ObjectAnimator.ofFloat(this, "tickProgress", 0f, 1f);
        tick.setDuration(600);
        // The tick starts 150 ms in, while the circle is still growing, and finishes at 750 ms.
        tick.setStartDelay(150);
        tick.start();
    }

    public void hideSuccess() {
        showSuccess = false;
        invalidate();
    }

    public void resetToFront() {
        if (flipAnimator != null) flipAnimator.cancel();
        flipRotation = 0f;
        showBackIcon = false;
        showSuccess = false;
        // changeBorderPaint invalidates, so the other reset fields are redrawn too.
        changeBorderPaint(Color.WHITE);
    }

    public void setFlipRotation(float value) {
        flipRotation = value;
        // Latches: once 90 is reached it stays true until flipToBackIcon or resetToFront clears
        // it.
        if (value >= 90f) showBackIcon = true;
        invalidate();
    }

    public float getFlipRotation() {
        return flipRotation;
    }

    public void setSuccessScale(float value) {
        successScale = value;
        invalidate();
    }

    public float getSuccessScale() {
        return successScale;
    }

    public void setTickProgress(float value) {
        tickProgress = value;
        invalidate();
    }

    public float getTickProgress() {
        return tickProgress;
    }
}
