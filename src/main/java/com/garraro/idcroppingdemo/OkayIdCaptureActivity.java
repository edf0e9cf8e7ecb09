/*
 * Runs a front-then-back ID capture over the camera preview by driving a BaseSerProcessor and
 * turning its callbacks into on-screen text, icons and guide-frame states. onCreate links the
 * overlay's frame rectangle to the guide frame, then sets up the processor once camera permission
 * is held; onResume rebuilds it and onPause tears it down. Processor callbacks are posted to the
 * UI thread, where two flags gate everything: capturing blocks new captures while one is in
 * flight, and complete freezes the UI after the back side until an error clears it.
 */
package com.garraro.idcroppingdemo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetectorResult;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.ObjectDetectorCallback;
import com.garraro.identity.processor.BaseSerProcessor;

public class OkayIdCaptureActivity extends AppCompatActivity {

    private BaseSerProcessor processor;
    private OkayIdGuideFrameView guideFrame;
    private TextView instructionText;
    private TextView detectionText;
    private TextView actionText;
    private View progressOverlay;

    /**
     * Set in captureFromXen, and cleared when a side completes, a new side starts, or an error is
     * reported.
     */
    private boolean capturing;
    /**
     * Set only when the back side completes, and cleared only by a reported error.
     */
    private boolean complete;
    /**
     * Picks the front or back "Analyzing" label and is switched by initiateScanFront and
     * initiateScanBack.
     */
    private boolean front = true;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts.
     */
    private final ActivityResultLauncher<String> permission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    private final ObjectDetectorCallback xenCallback = new ObjectDetectorCallback() {
        @Override
        public void onDetectionStatus(int detectionStatus) {
            runOnUiThread(() -> {
                // The flags are checked inside the posted block, on the same thread that writes
                // them.
                if (capturing || complete) return;

                // Status codes reported by the detector
                switch (detectionStatus) {
                    // Only code 1 turns the frame green; codes 2 to 10 each show a red frame with
                    // their own hint.
                    case 1:
                        status("Hold still", Color.GREEN, R.drawable.okaycam_back_hand_24dp);
                        break;
                    case 2:
                        status("Move device closer", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    case 3:
                        status("Move device farther", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    case 4:
                        status("Glare detected", Color.RED, R.drawable.okaycam_glare_24dp);
                        break;
                    case 5:
                        status("Keep ID straight", Color.RED, R.drawable.okaycam_rotate_24dp);
                        break;
                    case 6:
                        status("Align ID within frame", Color.RED, R.drawable.okaycam_crop_free_24dp);
                        break;
                    case 7:
                        status("Scan the selected document type", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    case 8:
                        status("Position the FRONT of ID", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    case 9:
                        status("Position the BACK of ID", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    case 10:
                        status("Scan the correct MyKad version", Color.RED, R.drawable.okaycam_warning_24dp);
                        break;
                    // Any other code, for example 0, hides the hint and returns the border to
                    // white.
                    default:
                        detectionText.setVisibility(View.GONE);
                        guideFrame.changeBorderPaint(Color.WHITE);
                        break;
                }
            });
        }

        // Hint text is always white; the color argument only changes the frame border.
        private void status(String text, int color, int icon) {
            showDetection(text, Color.WHITE, icon);
            guideFrame.changeBorderPaint(color);
        }

        @Override
        public void onDetectionIsStable() {
        }

        @Override
        public void onDetectionIsStable(int documentType) {
            // captureFromXen does its own gating, so a stable event during a capture or after
            // completion is dropped there.
            runOnUiThread(() -> captureFromXen(documentType));
        }

        @Override
        public void onUiUpdate(ObjectDetectorResult result, int width, int height,
                               float scale, float scaledWidth, float scaledHeight, boolean clear) {
            // Returns unless the clear flag is set; the flags are checked inside the posted block,
            // so a capture started meanwhile keeps its hint.
            if (!clear) return;
            runOnUiThread(() -> {
                if (capturing || complete) return;
                showDetection("Align ID within frame", Color.WHITE);
            });
        }

        @Override
        public void initiateScanFront() {
            front = true;
            runOnUiThread(() -> {
                prepareSide("Position Front of ID");
                // A retry after an error starts from the front icon, without the last tick.
                guideFrame.resetToFront();
            });
        }

        @Override
        public void completeScanFront(Bitmap bitmap) {
            runOnUiThread(() -> {
                // Only capturing is cleared; complete stays false so the back side can follow.
                capturing = false;
                detectionText.setVisibility(View.GONE);
                showActionStatus("Front capture successful", R.drawable.okaycam_check_circle_outline_24dp);
                guideFrame.showSuccessAnimated();
            });
        }

        @Override
        public void initiateScanBack() {
            front = false;
            runOnUiThread(() -> {
                prepareSide("Position Back of ID");
                // The front tick is hidden before the icon flips, so it does not stay over the
                // back-side icon.
                guideFrame.hideSuccess();
                guideFrame.flipToBackIcon();
            });
        }

        private void prepareSide(String text) {
            capturing = false;
            instructionText.setText(text);
            actionText.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
            guideFrame.changeBorderPaint(Color.WHITE);
        }

        @Override
        public void completeScanBack(Bitmap bitmap) {
            runOnUiThread(() -> {
                capturing = false;
                // Once complete is set, status updates and new captures are ignored until
                // completeProcessImage reports an error.
                complete = true;
                detectionText.setVisibility(View.GONE);
                guideFrame.changeBorderPaint(Color.GREEN);
                guideFrame.showSuccessAnimated();

                progressOverlay.setVisibility(View.VISIBLE);
                showActionStatus("Capture complete — processing image...", R.drawable.okaycam_sparkles_24dp);

                if (processor != null) {
                    // Stops further pictures, so captureFromXen also returns early through
                    // isSafeToTakePicture.
                    processor.setSafeToTakePicture(false);
                }
            });
        }

        @Override
        public void completeProcessImage(@Nullable String error) {
            // A null or blank error means no failure, so the screen stays as completeScanBack left
            // it.
            if (error == null || error.trim().isEmpty()) return;

            runOnUiThread(() -> {
                capturing = false;
                // Both flags are cleared so detection hints and stable events work again for a
                // retry.
                complete = false;
                progressOverlay.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);

                // Strips only a leading number, colon and spaces, so "12: Card not found" becomes
                // "Card not found".
                String message = error.replaceFirst("^\\d+:\\s*", "");
                showDetection("Capture error. " + message, Color.WHITE);
                guideFrame.changeBorderPaint(Color.RED);

                if (processor != null) {
                    // The same call setupXenScanner makes at the end of setup.
                    processor.changeUIState(false);
                }
            });
        }

        @Override
        public void completeScanActivity() {
            runOnUiThread(OkayIdCaptureActivity.this::finish);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_okayid_capture);

        guideFrame = findViewById(R.id.camera_guide_frame);
        OkayIdCameraOverlay overlay = findViewById(R.id.camera_overlay);
        // The overlay forwards its card window to the guide frame whether or not it has already
        // been laid out.
        overlay.setFrameListener(guideFrame::setFrameRect);

        instructionText = findViewById(R.id.camera_camera_instructions);
        detectionText = findViewById(R.id.camera_camera_error);
        actionText = findViewById(R.id.action_status);
        progressOverlay = findViewById(R.id.progress_overlay);

        findViewById(R.id.camera_back_button).setOnClickListener(v -> finish());

        // Without permission the launcher asks for it, and onPermissionResult either sets up the
        // scanner or finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setupXenScanner();
        } else {
            permission.launch(Manifest.permission.CAMERA);
        }
    }

    private void setupXenScanner() {
        // On a first start, onCreate and then onResume both call this when permission is already
        // held, so the second call must do nothing.
        if (processor != null) return;

        TestConfigMobileAISDK config = TestConfigMobileAISDK.getInstance();
        processor = BaseSerProcessor.getInstance();
        processor.setProcessCallback(xenCallback);
        // Boolean.TRUE.equals treats a null isScanFrontBack as false, so only the front side is
        // scanned.
        processor.setIsScanBack(Boolean.TRUE.equals(config.isScanFrontBack));
        processor.setDocumentType(config.documentType);
        // The callback, side and document type are set before the preview and detectors are set
        // up.
        processor.setupDetectPreview(this, findViewById(R.id.camera_preview), guideFrame);
        processor.setupObjectDetection(this);
        processor.setupStillImageDetection(this);
        processor.changeUIState(false);

        showDetection("Starting Xen detector…", Color.WHITE);
    }

    private void captureFromXen(int documentType) {
        // Returns without capturing when paused (no processor), when a capture is already running,
        // after completion, or when the processor reports it is not safe.
        if (processor == null || capturing || complete || !processor.isSafeToTakePicture()) return;

        capturing = true;
        guideFrame.changeBorderPaint(Color.GREEN);
        showActionStatus(front ? "Analyzing Front ID..." : "Analyzing Back ID...", R.drawable.okaycam_sparkles_24dp);
        // This hint stays while capturing, because status callbacks are ignored until the side
        // completes.
        showDetection("Hold still", Color.WHITE, R.drawable.okaycam_back_hand_24dp);
        processor.startCaptureImage(this, documentType);
    }

    private void showDetection(String text, int color) {
        showDetection(text, color, 0);
    }

    private void showDetection(String text, int color, int iconRes) {
        // An iconRes of 0 means no icon; for a 40 px text size the icon is 48 px square, since
        // compound drawables need bounds to be drawn.
        Drawable icon = iconRes == 0 ? null : ContextCompat.getDrawable(this, iconRes);
        if (icon != null) {
            int size = (int) (detectionText.getTextSize() * 1.2f);
            icon.setBounds(0, 0, size, size);
        }

        detectionText.setText(text);
        detectionText.setTextColor(Color.WHITE);
        detectionText.setCompoundDrawables(icon, null, null, null);
        // Padding here and the 48x48 bounds below are raw pixels, not scaled by density.
        detectionText.setCompoundDrawablePadding(8);
        detectionText.setVisibility(View.VISIBLE);
    }

    private void showActionStatus(String text, int iconRes) {
        Drawable icon = ContextCompat.getDrawable(this, iconRes);
        if (icon != null) {
            icon.setBounds(0, 0, 48, 48);
        }
        actionText.setText(text);
        actionText.setTextColor(Color.WHITE);
        actionText.setCompoundDrawables(icon, null, null, null);
        actionText.setCompoundDrawablePadding(8);
        actionText.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the processor that onPause discarded, but only if permission has been granted
        // meanwhile.
        if (processor == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setupXenScanner();
        }
    }

    @Override
    protected void onPause() {
        if (processor != null) {
            // Pictures are stopped before detection is closed; nulling the field makes every later
            // null check skip the processor until onResume sets it up again.
            processor.setSafeToTakePicture(false);
            processor.closeObjectDetection();
            processor = null;
        }
        super.onPause();
    }

    private void onPermissionResult(Boolean granted) {
        // Denial ends the activity, since nothing can run without the camera.
        if (granted) setupXenScanner();
        else {
            Toast.makeText(this, "Camera permission is required", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
