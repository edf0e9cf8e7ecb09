/*
 * Renders the guide overlays into bitmaps and checks chosen pixels. The card overlay is laid out
 * at 1080 by 1920 and must report and cut out the same window. The card guide frame is drawn
 * before and after flipping and showing success. The passport overlay is drawn from a real
 * PassportScannerActivity layout.
 */
package com.garraro.idcroppingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {

    /**
     * Lays the view out at the given size without a parent and draws it once into a new ARGB
     * bitmap, so both layout and drawing run.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void cardOverlayCutsItsWindowFromTheViewSize() {
        OkayIdCameraOverlay overlay = new OkayIdCameraOverlay(RuntimeEnvironment.getApplication(), null);
        // A one-slot array lets the lambda store the reported rect.
        RectF[] reported = new RectF[1];
        overlay.setFrameListener(rect -> reported[0] = rect);
        Bitmap bitmap = draw(overlay, 1080, 1920);

        Rect window = new Rect();
        reported[0].round(window);
        // The window is 924 by 583 px and sits 78 px in from each side of the 1080-wide view.
        assertEquals(new Rect(78, 553, 1002, 1136), window);
        // The window's centre is fully clear, while a point left of it at x 20 is dimmed to alpha
        // 230.
        assertEquals(0, Color.alpha(bitmap.getPixel(540, 845)));
        assertEquals(230, Color.alpha(bitmap.getPixel(20, 845)));
        // A listener set after the layout gets the window at once.
        overlay.setFrameListener(rect -> reported[0] = null);
        // The new listener stores null, so a null here proves it was called at once.
        assertEquals(null, reported[0]);
    }

    @Test
    public void cardGuideDrawsBracketsIconFlipAndTick() {
        ValueAnimator.setDurationScale(0f);
        OkayIdGuideFrameView frame = new OkayIdGuideFrameView(RuntimeEnvironment.getApplication(), null);
        // Uses the same window the card overlay reported, so the pixel checks line up with it.
        frame.setFrameRect(new RectF(78f, 553f, 1002f, 1136f));
        frame.changeBorderPaint(Color.RED);
        Bitmap front = draw(frame, 1080, 1920);
        // x 81 is 3 px inside the left edge and so hits the red bracket; the next check ORs in
        // full alpha so that only the colour of the top edge counts.
        assertEquals(Color.RED, front.getPixel(81, 650));
        assertEquals(Color.WHITE, front.getPixel(540, 553) | 0xFF000000);
        assertEquals(Color.rgb(33, 150, 243), front.getPixel(540, 845));

        frame.flipToBackIcon();
        // With animations scaled to zero, one second of idle lets the flip and the success display
        // finish before the second draw.
        frame.showSuccessAnimated();
        Camera.idle(1000);
        Bitmap back = draw(frame, 1080, 1920);
        assertEquals(Color.rgb(255, 152, 0), back.getPixel(540, 800));
        assertEquals(Color.WHITE, back.getPixel(540 + 81, 845));
        // A frame that was never given a rect leaves its top row clear.
        assertEquals(0, Color.alpha(draw(new OkayIdGuideFrameView(RuntimeEnvironment.getApplication(), null), 100, 100).getPixel(50, 0)));
    }

    @Test
    public void passportOverlayCutsTheGuideFrameWithTheMrzArea() {
        PassportScannerActivity scanner = Robolectric.buildActivity(PassportScannerActivity.class).setup().get();
        PassportGuideFrameView guide = scanner.findViewById(R.id.guide_frame_view);
        View layout = (View) guide.getParent();
        // The page rect and the MRZ crop rect are read after setup has laid out the guide.
        RectF page = guide.getGuideFrameRect();
        RectF mrz = guide.getCropFrameRect();
        Bitmap bitmap = draw(layout, layout.getWidth(), layout.getHeight());

        assertEquals(Color.BLACK, bitmap.getPixel((int) page.centerX(), (int) page.top + 10));
        assertNotEquals(Color.BLACK, bitmap.getPixel(2, (int) page.top + 10));
        assertEquals(Color.RED, bitmap.getPixel((int) page.left + 1, (int) page.centerY()));
        int zone = bitmap.getPixel((int) page.centerX(), (int) mrz.centerY());
        // At the page's centre line the MRZ band must be greener than red, share the page's bottom
        // edge and start below the page's middle.
        assertTrue(Color.green(zone) > Color.red(zone) && mrz.bottom == page.bottom && mrz.top > page.centerY());
    }
}
