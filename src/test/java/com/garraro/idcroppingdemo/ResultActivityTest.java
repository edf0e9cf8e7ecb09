/*
 * Feeds ResultActivity a ProcessImageResult through the static ProcessResultRepository and checks
 * what it shows. The tests cover labelled field text built from the front's OCR JSON, plain text
 * for the back, and images from base64 with or without a data URI. They also cover the fallback to
 * original image files, the case with no result and the Complete button going home.
 */
package com.garraro.idcroppingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garraro.identity.models.ProcessImageResult;
import com.garraro.identity.models.ProcessResultRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Builds a blank PNG of the given size, encoded with Base64.DEFAULT, so only its width tells
     * the images apart.
     */
    private static String base64Png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The result travels through the static repository, not the intent, so it must be set before
     * the activity is built.
     */
    private static ResultActivity show(ProcessImageResult result) {
        ProcessResultRepository.result = result;
        return Robolectric.buildActivity(ResultActivity.class,
                OkayIdSdk.createResultIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageWidth(ResultActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsBothSidesWithTheirFieldsAsLabelledLines() {
        ProcessImageResult result = new ProcessImageResult();
        // The back image carries a data URI prefix and must still decode to its 40-px width.
        result.croppedImageArray = list(base64Png(30, 20), "data:image/png;base64," + base64Png(40, 20));
        result.ocrResultArray = list(
                "{\"fullName\":\"ALI BIN ABU\",\"home_address\":\"1 JALAN ^ KL\","
                        + "\"birth\":{\"date\":\"1990-01-02\",\"place\":\" \"},\"tags\":[\"A\",{\"b\":1}],\"note\":null}",
                " not json ");
        ResultActivity activity = show(result);

        // Keys become labels, so fullName gives Full Name and home_address gives Home address, and
        // a ^ inside a value becomes a line break. Nested keys are joined as Birth · Date, blank
        // and null values read Not available, and an array joins its items with commas, keeping
        // objects as JSON.
        assertEquals("Full Name: ALI BIN ABU\n\nHome address: 1 JALAN\nKL\n\nBirth · Date: 1990-01-02\n\n"
                + "Birth · Place: Not available\n\nTags: A, {\"b\":1}\n\nNote: Not available", text(activity, R.id.front_result));
        assertEquals(30, imageWidth(activity, R.id.front_image));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_section).getVisibility());
        assertEquals(40, imageWidth(activity, R.id.back_image));
        // Text that is not JSON is shown as it is, trimmed.
        assertEquals("not json", text(activity, R.id.back_result));
    }

    @Test
    public void fallsBackToOriginalFilesAndHidesAMissingBack() throws Exception {
        ProcessImageResult result = new ProcessImageResult();
        // With no cropped images the original file is shown, and with no OCR text the front reads
        // Not available; a single image hides the back section.
        result.croppedImageArray = new ArrayList<>();
        result.originalImageArray = list(Camera.put("front", 50, 10, null).getPath());
        ResultActivity activity = show(result);

        assertEquals(50, imageWidth(activity, R.id.front_image));
        assertEquals("Not available", text(activity, R.id.front_result));
        assertEquals(View.GONE, activity.findViewById(R.id.back_section).getVisibility());
    }

    @Test
    public void withoutAResultSaysSoAndCompleteGoesHome() {
        // A null result reads No result and hides the back.
        ResultActivity activity = show(null);
        assertEquals("No result", text(activity, R.id.front_result));
        assertEquals(View.GONE, activity.findViewById(R.id.back_section).getVisibility());

        // Complete must clear the repository and open the selection screen as a new task, with the
        // old task cleared.
        ProcessResultRepository.result = new ProcessImageResult();
        activity.findViewById(R.id.complete_button).performClick();
        assertNull(ProcessResultRepository.result);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garraro.okayiddemo.DocumentSelectionActivity", home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
