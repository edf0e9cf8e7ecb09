/*
 * Checks both ways of starting a document scan from DocumentSelectionActivity, which also serves
 * as the listener. The raw overload must write the shared SDK config, store the listener and open
 * the capture screen. The config overload must refuse each missing part with an
 * IllegalArgumentException and start nothing.
 */
package com.garraro.idcroppingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garraro.identity.MobileAIScanner;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.IDMetaProcessListener;
import com.garraro.okayiddemo.DocumentSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkayIdSdkTest {

    /**
     * Built again for every test, since JUnit creates a new instance per test method.
     */
    private final DocumentSelectionActivity activity =
            Robolectric.buildActivity(DocumentSelectionActivity.class).setup().get();

    @Test
    public void rawScanWritesTheConfigAndStartsTheCaptureScreen() {
        OkayIdSdk.startDocumentScan(activity, OkayIdType.MYPR.xenDocumentType(), true, activity);

        TestConfigMobileAISDK config = TestConfigMobileAISDK.getInstance();
        // The MYPR type is expected to carry document type 12, and the call must also switch flash
        // checking on.
        assertEquals(12, config.documentType);
        assertEquals(Boolean.TRUE, config.isScanFrontBack);
        assertTrue(config.isCheckFlash);
        assertSame(activity, MobileAIScanner.listener);
        assertEquals(OkayIdCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configScanRefusesEachMissingPartInOrder() {
        OkayIdConfig config = OkayIdConfig.init();
        assertRefused(null, config, activity, "activity is required");
        assertRefused(activity, config, null, "listener is required");
        assertRefused(activity, null, activity, "config is required");
        // With everything else given, an empty config fails on its licence key.
        assertRefused(activity, config, activity, "licenseKey is required");
        config.setLicenseKey("   ");
        config.setIdType(null);
        // A key of only spaces counts as missing and is reported even though the id type is also
        // null.
        assertRefused(activity, config, activity, "licenseKey is required");
    }

    private void assertRefused(Activity activity, OkayIdConfig config, IDMetaProcessListener listener, String message) {
        try {
            OkayIdSdk.startDocumentScan(activity, config, listener);
            fail("started without " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
        // No refusal may leave a started activity behind.
        assertEquals(null, shadowOf(this.activity).getNextStartedActivity());
    }
}
