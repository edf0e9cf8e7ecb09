/*
 * Exposes static entry points that turn a host app's scan request into a
 * MobileAIScanner.objectDetection launch showing OkayIdCaptureActivity. The config-based overload
 * validates every field and the mode/type pairing. Both overloads then meet in startXenScanner,
 * which writes the document type, front/back flag and flash-check flag onto the
 * TestConfigMobileAISDK object and starts detection. The listener passed in receives the scanner's
 * results. The two intent factories only build explicit intents for the passport and result
 * screens.
 */
package com.garraro.idcroppingdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garraro.identity.MobileAIScanner;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.IDMetaProcessListener;

/**
 * Small host-app facade that hides Garraro ID cropping integration details behind this
 * minimal API.
 */
public final class OkayIdSdk {
    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private OkayIdSdk() {
    }

    /**
     * Starts the document scanning flow after validating the given configuration.
     */
    public static void startDocumentScan(Activity activity,
                                         OkayIdConfig config,
                                         IDMetaProcessListener callback) {
        // Checks run in a fixed order and throw IllegalArgumentException on the first failure, so
        // nothing is launched unless the whole config is usable; a license key made only of spaces
        // counts as missing.
        if (activity == null) {
            throw new IllegalArgumentException("activity is required");
        }
        if (callback == null) {
            throw new IllegalArgumentException("listener is required");
        }
        if (config == null) {
            throw new IllegalArgumentException("config is required");
        }
        if (config.getLicenseKey() == null || config.getLicenseKey().trim().isEmpty()) {
            throw new IllegalArgumentException("licenseKey is required");
        }
        if (config.getIdType() == null) {
            throw new IllegalArgumentException("idType is required");
        }
        if (config.getMode() == null) {
            throw new IllegalArgumentException("mode is required");
        }
        // Rejects a mode that needs a back image for a type whose backSupported flag is false; for
        // example, a back-capture mode with PASSPORT fails here instead of starting a two-sided
        // scan.
        if (config.getMode().requiresBackCapture() && !config.getIdType().supportsBackCapture()) {
            throw new IllegalArgumentException(config.getIdType() + " does not support back capture");
        }

        startXenScanner(
                activity,
                config.getIdType().xenDocumentType(),
                config.getMode().requiresBackCapture(),
                config.getMode().requiresFlashCapture(),
                callback
        );
    }

    /**
     * Starts a single-side or front/back scanning flow for a Garraro document type.
     */
    public static void startDocumentScan(Activity activity,
                                         int documentType,
                                         boolean scanFrontBack,
                                         IDMetaProcessListener callback) {
        // This overload skips all validation and always turns the flash check on.
        startXenScanner(activity, documentType, scanFrontBack, true, callback);
    }

    private static void startXenScanner(Activity activity,
                                        int documentType,
                                        boolean scanFrontBack,
                                        boolean enableGlare,
                                        IDMetaProcessListener callback) {

        // All three fields must be written before objectDetection is called, because that same
        // object is handed to it; enableGlare ends up in isCheckFlash.
        TestConfigMobileAISDK config = TestConfigMobileAISDK.getInstance();
        config.documentType = documentType;
        config.isScanFrontBack = scanFrontBack;
        config.isCheckFlash = enableGlare;

        MobileAIScanner.objectDetection(
                activity,
                OkayIdCaptureActivity.class,
                config,
                callback
        );
    }

    public static Intent createPassportIntent(Context context) {
        return new Intent(context, PassportDemoActivity.class);
    }

    public static Intent createResultIntent(Context context) {
        return new Intent(context, ResultActivity.class);
    }
}
