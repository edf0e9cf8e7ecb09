/*
 * Runs the passport demo in one of two flows, chosen by an intent extra. One is the MRZ scanner
 * alone. The other is a MobileAIScanner detection pass in DetectActivity, which must return a
 * cropped passport before the MRZ scanner is opened. This activity is the listener for both
 * libraries: completeProcessImage closes the detection screen and then either retries detection or
 * schedules the MRZ scan. completeDetectMRZ feeds showResult, which fills the hidden result layout
 * or, in the two-step flow, retries on failure.
 */
package com.garraro.idcroppingdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garraro.identity.MobileAIScanner;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.IDMetaProcessListener;
import com.garraro.identity.models.ProcessImageResult;
import com.garraro.identity.models.ProcessResultRepository;
import com.garraro.passportnfc.XenPassportNFC;
import com.garraro.passportnfc.listener.GarraroMRZRequestCallback;
import com.garraro.passportnfc.mrz_handler.MRZField;
import com.garraro.passportnfc.mrz_handler.MRZParser;
import com.garraro.passportnfc.mrz_handler.MRZPassportType3;

import java.util.ArrayList;

public class PassportDemoActivity extends AppCompatActivity implements GarraroMRZRequestCallback, IDMetaProcessListener {

    /**
     * Boolean extra; when it is absent, the flow defaults to the MRZ scanner alone.
     */
    public static final String EXTRA_USE_XENIDENTITY = "use_xenidentity_passport_detection";

    private View resultRoot;
    private boolean useXenIdentity;
    /**
     * Set from the moment a valid detection result schedules the MRZ scanner until the next
     * detection launch; while it is set, further detection callbacks are ignored, so the MRZ
     * scanner is not started twice.
     */
    private boolean openingPassportScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_demo);

        resultRoot = findViewById(R.id.passport_result_root);
        resultRoot.setVisibility(View.INVISIBLE);

        ViewCompat.setOnApplyWindowInsetsListener(resultRoot, (view, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the result root by the system bar insets so its content is not drawn under the
            // status or navigation bars.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });

        useXenIdentity = getIntent().getBooleanExtra(EXTRA_USE_XENIDENTITY, false);

        findViewById(R.id.passport_back_button).setOnClickListener(v -> finish());
        findViewById(R.id.passport_done_button).setOnClickListener(v -> goHome());

        // Launches only on first creation; an activity restored after a configuration change does
        // not start a second scan.
        if (savedInstanceState == null) {
            launchCurrentFlow();
        }
    }

    private void launchCurrentFlow() {
        if (useXenIdentity) {
            launchXenIdentityScanner();
        } else {
            launchScanner();
        }
    }

    private void launchScanner() {
        XenPassportNFC.scanPassportMRZ(this, PassportScannerActivity.class, this);
    }

    private void launchXenIdentityScanner() {
        // Clearing the flag here re-arms completeProcessImage for the new detection pass.
        openingPassportScanner = false;
        TestConfigMobileAISDK config = TestConfigMobileAISDK.getInstance();
        config.documentType = OkayIdType.PASSPORT.xenDocumentType();
        config.isScanFrontBack = false;
        config.isCheckFlash = true;
        MobileAIScanner.objectDetection(
                this,
                DetectActivity.class,
                config,
                this
        );
    }

    @Override
    public void completeCaptureImages(ArrayList<String> originalImageArray, ArrayList<String> croppedImageArray) {
    }

    @Override
    public void completeProcessImage(Activity activity, ProcessImageResult result) {
        if (openingPassportScanner) {
            return;
        }

        // When no passport image came back, the detection screen is closed; 200 ms later a toast
        // is shown and detection is launched again.
        if (!isPassportResult(result)) {
            finishScannerActivity(activity);
            getWindow().getDecorView().postDelayed(() ->
                    retryXenIdentity(getString(R.string.passport_scan_failed)), 200);
            return;
        }

        // The flag is set before the delayed launch, so a second callback arriving within the 200
        // ms cannot schedule another MRZ scan.
        openingPassportScanner = true;
        finishScannerActivity(activity);
        getWindow().getDecorView().postDelayed(this::launchScanner, 200);
    }

    @Override
    public void errorProcessingImages(ArrayList<String> errorMessages) {
    }

    @Override
    public void completeProcessVideo(boolean success, ArrayList<String> originalVideoArray, ArrayList<String> operationVideoArray, String zipPath) {
    }

    @Override
    public void completeDetectMRZ(String mrz, MRZParser.MRZParseResult result, Bitmap passportCroppedImage) {
        // The single-image variant passes no MRZ-zone bitmap, so showResult hides that image view.
        showResult(result, passportCroppedImage, null);
    }

    @Override
    public void completeDetectMRZ(String mrz, MRZParser.MRZParseResult result, Bitmap passportCroppedImage, Bitmap mrzZoneCroppedImage) {
        showResult(result, passportCroppedImage, mrzZoneCroppedImage);
    }

    private void showResult(MRZParser.MRZParseResult result, Bitmap passportImage, Bitmap mrzImage) {
        // View updates are wrapped in runOnUiThread so they run on the main thread, whichever
        // thread delivers the callback.
        runOnUiThread(() -> {
            // In the two-step flow a missing parse result is not displayed; its error text, or the
            // generic failure string, goes into a toast and detection starts over.
            if (useXenIdentity && (result == null || result.passport == null)) {
                String errorMessage = result != null && result.error != null
                        ? result.error
                        : getString(R.string.passport_scan_failed);
                retryXenIdentity(errorMessage);
                return;
            }

            resultRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.passport_empty_state).setVisibility(View.GONE);
            findViewById(R.id.passport_result_content).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.passport_cropped_image)).setImageBitmap(passportImage);

            ImageView mrzImageView = findViewById(R.id.mrz_cropped_image);
            mrzImageView.setVisibility(mrzImage == null ? View.GONE : View.VISIBLE);
            if (mrzImage != null) {
                mrzImageView.setImageBitmap(mrzImage);
            }

            // Only the direct MRZ flow can reach the else branch, which shows the error text in
            // place of the fields and also in a toast.
            if (result != null && result.passport != null) {
                ((TextView) findViewById(R.id.passport_mrz_result)).setText(formatResult(result.passport));
            } else {
                String errorMessage = result != null && result.error != null
                        ? result.error
                        : getString(R.string.passport_scan_failed);
                ((TextView) findViewById(R.id.passport_mrz_result)).setText(errorMessage);
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void retryXenIdentity(String message) {
        runOnUiThread(() -> {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            launchXenIdentityScanner();
        });
    }

    private void finishScannerActivity(Activity activity) {
        // Finishes the scanner screen only when it is another activity that is not already
        // finishing, so a null or repeated callback does nothing.
        if (activity != null && activity != this && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private boolean isPassportResult(ProcessImageResult result) {
        if (result == null || result.croppedImageArray == null || result.croppedImageArray.isEmpty()) {
            return false;
        }
        // A missing or empty type list is accepted as a passport; otherwise the list must contain
        // PASSPORT's code.
        if (result.documentTypeList == null || result.documentTypeList.isEmpty()) {
            return true;
        }
        return result.documentTypeList.contains(OkayIdType.PASSPORT.xenDocumentType());
    }

    private String formatResult(MRZPassportType3 passport) {
        // Builds plain text of labelled fields separated by blank lines, followed by whether all
        // check digits are valid and then the two raw MRZ lines.
        return field("Document type", passport.getDocumentCode())
                + field("Issuing country", passport.getIssuingCountryField())
                + "Full name: " + safe(passport.getFullName()) + "\n\n"
                + field("Passport number", passport.getDocumentNumber())
                + field("Nationality", passport.getNationalityField())
                + field("Date of birth", passport.getBirthDate())
                + field("Sex", passport.getSex())
                + field("Expiry date", passport.getExpiryDate())
                + "MRZ checks valid: " + (passport.isAllCheckDigitsValid() ? "Yes" : "No") + "\n\n"
                + "Raw MRZ:\n"
                + passport.getLine1() + "\n"
                + passport.getLine2();
    }

    private String field(String label, MRZField field) {
        return label + ": " + safe(field == null ? null : field.value) + "\n\n";
    }

    private String safe(String value) {
        // Null or blank values become the not_available string; other values are trimmed, so " X "
        // shows as "X".
        return value == null || value.trim().isEmpty() ? getString(R.string.not_available) : value.trim();
    }

    private void goHome() {
        // Clears the shared result so the next screen does not pick up this scan's data.
        ProcessResultRepository.result = null;
        Intent intent = new Intent();
        intent.setClassName(this, "com.garraro.okayiddemo.DocumentSelectionActivity");
        // NEW_TASK with CLEAR_TASK removes every activity of the current task before the selection
        // screen starts, so Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
