/*
 * Drives the launcher screen through its three buttons and then a full document scan under
 * Robolectric, where a started activity is only recorded and must be built by hand from its
 * intent. Each getNextStartedActivity call removes the intent it returns, so the assertions follow
 * the order of the clicks. The scan runs from OkayIdSdk.startDocumentScan to the capture screen
 * and on to ResultActivity, whose complete button leads back home.
 */
package com.garraro.okayiddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.garraro.idcroppingdemo.Camera;
import com.garraro.idcroppingdemo.OkayIdCaptureActivity;
import com.garraro.idcroppingdemo.OkayIdSdk;
import com.garraro.idcroppingdemo.PassportDemoActivity;
import com.garraro.idcroppingdemo.R;
import com.garraro.idcroppingdemo.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmap decoding and compression, which the scanned pictures go
 * through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentSelectionActivityTest {

    @Test
    public void startsEachFlowFromTheLauncher() throws Exception {
        DocumentSelectionActivity home = Robolectric.buildActivity(DocumentSelectionActivity.class).setup().get();

        // The licence key ships empty, so the scan is refused.
        home.findViewById(R.id.scan_id_button).performClick();
        assertEquals("licenseKey is required", ShadowToast.getTextOfLatestToast());
        // The refused scan starts nothing, so the next intent read below belongs to the passport
        // button.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.passport_mrz_button).performClick();
        Intent mrzOnly = shadowOf(home).getNextStartedActivity();
        assertEquals(PassportDemoActivity.class.getName(), mrzOnly.getComponent().getClassName());
        // With false as the default, this passes whether the extra is false or absent.
        assertFalse(mrzOnly.getBooleanExtra(PassportDemoActivity.EXTRA_USE_XENIDENTITY, false));
        home.findViewById(R.id.passport_detect_button).performClick();
        // Here the default would fail, so the detect button must set the extra to true.
        assertTrue(shadowOf(home).getNextStartedActivity()
                .getBooleanExtra(PassportDemoActivity.EXTRA_USE_XENIDENTITY, false));

        // Behind the licence check: a front-only scan with this screen as the listener.
        Camera.put("front", 120, 80, "{\"name\":\"ALI\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OkayIdSdk.startDocumentScan(home, 6, false, home);
        Intent capture = shadowOf(home).getNextStartedActivity();
        // Building from the recorded intent gives the capture screen the extras that were put in
        // it.
        OkayIdCaptureActivity scan = Robolectric.buildActivity(OkayIdCaptureActivity.class, capture).setup().get();
        Camera.idle(2500);
        assertTrue(scan.isFinishing());

        // The capture screen starts the result screen, so this intent is read from its shadow, not
        // from home's.
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity resultScreen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The name comes from the JSON given with the front picture above.
        assertEquals("Name: ALI", ((android.widget.TextView) resultScreen.findViewById(R.id.front_result)).getText().toString());
        resultScreen.findViewById(R.id.complete_button).performClick();
        assertEquals(DocumentSelectionActivity.class.getName(),
                shadowOf(resultScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
