/*
 * Drives the ID capture screen through Robolectric, using pictures written by Camera and a looper
 * clock moved by hand. Before each test, a listener set on MobileAIScanner records the result, the
 * activity it came with and any error messages, and the shared SDK config is set to a two-sided
 * scan. The tests follow the timed front-then-back capture, the error path that restarts at the
 * front, the hint for each detector status, the pause and resume lifecycle and a denied camera
 * permission. Private fields are read by reflection to check the guide frame's paint and success
 * state.
 */
package com.garraro.idcroppingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.garraro.identity.MobileAIScanner;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.IDMetaProcessListener;
import com.garraro.identity.listener.ObjectDetectorCallback;
import com.garraro.identity.models.ProcessImageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OkayIdCaptureActivityTest {

    /**
     * Set only by the listener's completeProcessImage, so it stays null until the scan hands over
     * its result.
     */
    private Activity resultActivity;
    private ProcessImageResult result;
    /**
     * Collects every message passed to errorProcessingImages, starting empty in each test because
     * JUnit builds a new instance per test method.
     */
    private final ArrayList<String> errors = new ArrayList<>();

    @Before
    public void listen() {
        // Animations run to their end at once, so that they do not move the looper's clock.
        ValueAnimator.setDurationScale(0f);
        MobileAIScanner.listener = new IDMetaProcessListener() {
            @Override
            public void completeCaptureImages(ArrayList<String> original, ArrayList<String> cropped) {
            }

            @Override
            public void completeProcessImage(Activity activity, ProcessImageResult processed) {
                resultActivity = activity;
                result = processed;
            }

            @Override
            public void errorProcessingImages(ArrayList<String> messages) {
                errors.addAll(messages);
            }

            @Override
            public void completeProcessVideo(boolean success, ArrayList<String> original,
                                             ArrayList<String> operation, String zipPath) {
            }
        };
        // The config is a shared singleton, so it is set here, before start builds the activity.
        TestConfigMobileAISDK.getInstance().documentType = 6;
        TestConfigMobileAISDK.getInstance().isScanFrontBack = true;
    }

    private ActivityController<OkayIdCaptureActivity> start() {
        // Granting the permission first keeps the screen from asking for it; the denied-permission
        // test builds without this to cover the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(OkayIdCaptureActivity.class).setup();
    }

    @Test
    public void capturesFrontThenBackCutToTheGuideFrame() throws Exception {
        // The two pictures differ in size so each crop is checked against its own picture, and the
        // back's text is expected back as ocrResultArray[1].
        Camera.put("1-front", 200, 150, "{\"name\":\"ALI\"}");
        Camera.put("2-back", 160, 240, "{\"id\":\"9\"}");
        OkayIdCaptureActivity activity = start().get();
        OkayIdGuideFrameView frame = activity.findViewById(R.id.camera_guide_frame);
        // The clock moves in steps: the front prompt shows at 1100 ms, analysis with a green
        // border at 1400, the front capture at 1600, the back prompt at 2600, back analysis at
        // 2900, back capture at 3100 and the result at 3600.
        Camera.idle(1100);
        assertEquals("Position Front of ID", text(activity, R.id.camera_camera_instructions));

        Camera.idle(300);
        assertEquals("Analyzing Front ID...", text(activity, R.id.action_status));
        assertEquals(Color.GREEN, borderColor(frame));
        Camera.idle(200);
        assertEquals("Front capture successful", text(activity, R.id.action_status));
        assertTrue((Boolean) get(frame, "showSuccess"));

        Camera.idle(1000);
        assertEquals("Position Back of ID", text(activity, R.id.camera_camera_instructions));
        assertFalse((Boolean) get(frame, "showSuccess"));
        Camera.idle(300);
        assertEquals("Analyzing Back ID...", text(activity, R.id.action_status));
        Camera.idle(200);
        assertEquals("Capture complete — processing image...", text(activity, R.id.action_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_overlay).getVisibility());
        // While the progress overlay shows, the result has not yet been handed over; it arrives
        // 500 ms later.
        assertNull(result);

        Camera.idle(500);
        assertSame(activity, resultActivity);
        assertTrue(activity.isFinishing());
        // A flip rotation of 180 means the frame was turned to the back side when the scan ended.
        assertEquals(180f, frame.getFlipRotation(), 0f);
        assertEquals("{\"id\":\"9\"}", result.ocrResultArray.get(1));
        RectF rect = frame.getGuideFrameRect();
        assertCutTo(rect, frame, 200, 150, result.croppedImageArray.get(0));
        assertCutTo(rect, frame, 160, 240, result.croppedImageArray.get(1));
    }

    /**
     * Scales the guide rect from view pixels to picture pixels and checks the crop's size and
     * first pixel. For example, a rect left of 108 in a 1080-wide view on a 200-wide picture gives
     * left = round(20.0) = 20, so the crop's pixel (0, 0) must be rgb(20, top, 128), since Camera
     * paints red as x and green as y.
     */
    private static void assertCutTo(RectF rect, View view, int width, int height, String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        int left = Math.round(rect.left * width / view.getWidth());
        int top = Math.round(rect.top * height / view.getHeight());
        assertEquals(Math.round(rect.right * width / view.getWidth()) - left, cropped.getWidth());
        assertEquals(Math.round(rect.bottom * height / view.getHeight()) - top, cropped.getHeight());
        assertEquals(Color.rgb(left, top, 128), cropped.getPixel(0, 0));
    }

    @Test
    public void aSideWithoutTextShowsTheErrorAndStartsAgainAtTheFront() throws Exception {
        Camera.put("1-front", 100, 60, "{}");
        Camera.put("2-back", 100, 60, null);
        OkayIdCaptureActivity activity = start().get();
        OkayIdGuideFrameView frame = activity.findViewById(R.id.camera_guide_frame);
        // 3600 ms is the point where the first test's result arrives; here the back has no text
        // file, so the error shows instead.
        Camera.idle(3600);
        assertEquals("Capture error. No readable text on the back of the document", text(activity, R.id.camera_camera_error));
        assertEquals(Color.RED, borderColor(frame));
        // The message passed to the listener starts with the side number, 2 for the back.
        assertEquals("2: No readable text on the back of the document", errors.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertNull(result);

        // One second later the screen restarts at the front, with the frame flipped back to 0 and
        // the success mark cleared.
        Camera.idle(1000);
        assertEquals("Position Front of ID", text(activity, R.id.camera_camera_instructions));
        assertEquals(0f, frame.getFlipRotation(), 0f);
        assertFalse((Boolean) get(frame, "showSuccess"));
        Camera.idle(300);
        assertEquals("Analyzing Front ID...", text(activity, R.id.action_status));
    }

    @Test
    public void eachDetectorStatusShowsItsHintAndBorder() throws Exception {
        OkayIdCaptureActivity activity = start().get();
        OkayIdGuideFrameView frame = activity.findViewById(R.id.camera_guide_frame);
        // The detector callback is private, so it is read by reflection and fed statuses directly.
        ObjectDetectorCallback detector = (ObjectDetectorCallback) get(activity, "xenCallback");
        String[] hints = {"Hold still", "Move device closer", "Move device farther", "Glare detected",
                "Keep ID straight", "Align ID within frame", "Scan the selected document type",
                "Position the FRONT of ID", "Position the BACK of ID", "Scan the correct MyKad version"};
        // Status n shows hints[n - 1]; only status 1 turns the border green and every other one
        // turns it red.
        for (int status = 1; status <= 10; status++) {
            detector.onDetectionStatus(status);
            assertEquals(hints[status - 1], text(activity, R.id.camera_camera_error));
            assertEquals(status == 1 ? Color.GREEN : Color.RED, borderColor(frame));
        }
        // Status 0 hides the hint and returns the border to white.
        detector.onDetectionStatus(0);
        assertEquals(View.GONE, activity.findViewById(R.id.camera_camera_error).getVisibility());
        assertEquals(Color.WHITE, borderColor(frame));

        // No picture in view: the detector clears the frame.
        Camera.idle(1400);
        // This is the same hint as status 6, shown 1400 ms after start.
        assertEquals("Align ID within frame", text(activity, R.id.camera_camera_error));
    }

    @Test
    public void backButtonFinishesAndPauseResumeRebuildsTheProcessor() throws Exception {
        // Pausing must set the processor to null and resuming must build a new one.
        ActivityController<OkayIdCaptureActivity> controller = start();
        OkayIdCaptureActivity activity = controller.get();
        controller.pause();
        assertNull(get(activity, "processor"));
        controller.resume();
        assertNotNull(get(activity, "processor"));

        activity.findViewById(R.id.camera_back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraPermissionToastsAndFinishes() {
        // The permission is denied up front, so setup asks for CAMERA and the test answers that
        // request itself, using the request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        OkayIdCaptureActivity activity = Robolectric.buildActivity(OkayIdCaptureActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The bracket colour is read from the private cornerPaint: white when idle, green for a good
     * status, red for an error.
     */
    private static int borderColor(OkayIdGuideFrameView frame) throws Exception {
        return ((Paint) get(frame, "cornerPaint")).getColor();
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so the field must be declared
     * there and not inherited; a wrong name throws NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
