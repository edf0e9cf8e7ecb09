/*
 * Runs the passport demo end to end under Robolectric. PassportDemoActivity starts either
 * PassportScannerActivity alone or DetectActivity first, depending on EXTRA_USE_XENIDENTITY, and
 * next follows each started intent to build that screen. Camera writes a passport picture with the
 * specimen MRZ as its text, and the looper clock is moved to let scans finish. The tests check the
 * formatted field text, the cropped images, the toasts and where the Done and Back buttons lead.
 */
package com.garraro.idcroppingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garraro.identity.models.ProcessImageResult;
import com.garraro.identity.models.ProcessResultRepository;
import com.garraro.passportnfc.mrz_handler.MRZParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassportDemoActivityTest {

    /** The specimen of ICAO 9303 part 4. */
    static final String LINE1 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<";
    /**
     * Each MRZ line has 44 characters, the two-line passport format the parser expects.
     */
    static final String LINE2 = "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    /**
     * The shared start of the formatted result; the sex, expiry, check status and raw MRZ that
     * follow vary per test.
     */
    static final String FIELDS = "Document type: P\n\nIssuing country: UTO\n\nFull name: ANNA MARIA ERIKSSON\n\n"
            + "Passport number: L898902C3\n\nNationality: UTO\n\nDate of birth: 740812\n\n";

    /**
     * The extra chooses the flow: true runs detection before the MRZ scanner, and false opens the
     * scanner directly.
     */
    private static PassportDemoActivity open(boolean twoStep) {
        Intent intent = OkayIdSdk.createPassportIntent(RuntimeEnvironment.getApplication())
                .putExtra(PassportDemoActivity.EXTRA_USE_XENIDENTITY, twoStep);
        return Robolectric.buildActivity(PassportDemoActivity.class, intent).setup().get();
    }

    /**
     * Takes the intent the activity started most recently, checks its target class and builds that
     * screen from it, so each call consumes one started intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap image(Activity activity, int id) {
        return ((android.graphics.drawable.BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void mrzScanShowsThePassportAndDoneGoesHome() throws Exception {
        // The text file holds both MRZ lines, each ending with a newline.
        Camera.put("passport", 250, 176, LINE1 + "\n" + LINE2 + "\n");
        PassportDemoActivity demo = open(false);
        // The result area stays hidden until a scan has come back.
        assertEquals(View.INVISIBLE, demo.findViewById(R.id.passport_result_root).getVisibility());
        PassportScannerActivity scanner = next(demo, PassportScannerActivity.class);
        assertEquals("Place the passport photo page inside the frame", text(scanner, R.id.passport_camera_status));

        Camera.idle(500);
        assertEquals("MRZ read", text(scanner, R.id.passport_camera_status));
        assertTrue(scanner.isFinishing());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.passport_result_root).getVisibility());
        assertEquals(FIELDS + "Sex: F\n\nExpiry date: 120415\n\nMRZ checks valid: Yes\n\nRaw MRZ:\n" + LINE1 + "\n" + LINE2,
                text(demo, R.id.passport_mrz_result));
        Bitmap passport = image(demo, R.id.passport_cropped_image);
        Bitmap mrzZone = image(demo, R.id.mrz_cropped_image);
        // The passport crop must be smaller than the 250 by 176 picture, and the MRZ crop must be
        // as wide as the passport crop but less than a third of its height.
        assertTrue(passport.getWidth() < 250 && passport.getHeight() < 176);
        assertEquals(passport.getWidth(), mrzZone.getWidth());
        assertTrue(mrzZone.getHeight() < passport.getHeight() / 3);

        // Done must clear the shared result and return home as a fresh task.
        ProcessResultRepository.result = new ProcessImageResult();
        demo.findViewById(R.id.passport_done_button).performClick();
        assertNull(ProcessResultRepository.result);
        Intent home = shadowOf(demo).getNextStartedActivity();
        assertEquals("com.garraro.okayiddemo.DocumentSelectionActivity", home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(demo.isFinishing());
    }

    @Test
    public void resultShowsFailedChecksBlankFieldsAndParseErrors() {
        PassportDemoActivity demo = open(false);
        Bitmap page = Bitmap.createBitmap(10, 7, Bitmap.Config.ARGB_8888);
        // Index 20 holds the sex F and is replaced by <, and index 43, the final check digit 0, is
        // replaced by 9; as a result the sex reads Not available and the checks fail, while the
        // other fields still parse.
        String badCheckNoSex = LINE2.substring(0, 20) + "<" + LINE2.substring(21, 43) + "9";
        // When it is called with the page image only, the MRZ image is hidden.
        demo.completeDetectMRZ("", MRZParser.parse(LINE1 + "\n" + badCheckNoSex), page);
        assertEquals(FIELDS + "Sex: Not available\n\nExpiry date: 120415\n\nMRZ checks valid: No\n\nRaw MRZ:\n"
                + LINE1 + "\n" + badCheckNoSex, text(demo, R.id.passport_mrz_result));
        assertEquals(View.GONE, demo.findViewById(R.id.mrz_cropped_image).getVisibility());

        // Text that is not two lines of 44 characters gives the same error in the result text and
        // in a toast.
        demo.completeDetectMRZ("HELLO", MRZParser.parse("HELLO"), page, page);
        String error = "No passport MRZ found: expected two lines of 44 characters";
        assertEquals(error, text(demo, R.id.passport_mrz_result));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        demo.findViewById(R.id.passport_back_button).performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void scannerStatusFallsBackToTheInstructionAndCloses() {
        PassportScannerActivity scanner = Robolectric.buildActivity(PassportScannerActivity.class).setup().get();
        // With no picture written, half a second brings the no-passport status, and a blank status
        // then falls back to the instruction.
        Camera.idle(500);
        assertEquals("No passport in view", text(scanner, R.id.passport_camera_status));
        scanner.detectionStatus(" ");
        assertEquals("Place the passport photo page inside the frame", text(scanner, R.id.passport_camera_status));

        // Clicks each Button beside the guide frame; one of them finishes the scanner.
        ViewGroup layout = (ViewGroup) scanner.findViewById(R.id.guide_frame_view).getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                layout.getChildAt(i).performClick();
            }
        }
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void twoStepDetectsThePassportThenReadsItsMrz() throws Exception {
        Camera.put("passport", 250, 176, LINE1 + "\n" + LINE2);
        PassportDemoActivity demo = open(true);
        DetectActivity detect = next(demo, DetectActivity.class);
        assertTrue((detect.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // 2300 ms lets detection find the passport and finish; the MRZ scanner then needs another
        // 500 ms.
        Camera.idle(2300);
        assertTrue(detect.isFinishing());
        next(demo, PassportScannerActivity.class);
        Camera.idle(500);
        assertTrue(text(demo, R.id.passport_mrz_result).contains("MRZ checks valid: Yes"));
    }

    @Test
    public void twoStepDetectsAgainWithoutAPassportOrAnMrz() {
        PassportDemoActivity demo = open(true);
        DetectActivity detect = next(demo, DetectActivity.class);
        detect.findViewById(R.id.mobile_ai_btnBack).performClick();
        assertTrue(detect.isFinishing());

        // A null result brings a toast 200 ms later and starts detection again.
        demo.completeProcessImage(null, null);
        Camera.idle(200);
        assertEquals("Passport scan failed. Please try again.", ShadowToast.getTextOfLatestToast());
        next(demo, DetectActivity.class);

        ProcessImageResult card = new ProcessImageResult();
        card.croppedImageArray = new ArrayList<>(Arrays.asList("x"));
        // A result listing document type 6 is not taken as a passport, so detection starts again.
        card.documentTypeList = new ArrayList<>(Arrays.asList(6));
        demo.completeProcessImage(null, card);
        Camera.idle(200);
        next(demo, DetectActivity.class);

        // An MRZ that fails to parse shows the parse error as a toast and starts detection again.
        demo.completeDetectMRZ("", MRZParser.parse("P<"), null, null);
        assertEquals("No passport MRZ found: expected two lines of 44 characters", ShadowToast.getTextOfLatestToast());
        next(demo, DetectActivity.class);

        // A passport opens the MRZ scanner once, however many results arrive.
        card.documentTypeList = null;
        demo.completeProcessImage(null, card);
        demo.completeProcessImage(null, card);
        Camera.idle(400);
        next(demo, PassportScannerActivity.class);
        assertNull(shadowOf(demo).getNextStartedActivity());
    }
}
