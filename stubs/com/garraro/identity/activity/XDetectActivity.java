/*
 * Stand-in for the identity SDK's own detection screen: setupCameraUI shows the host's view and
 * drives BaseSerProcessor with the scan configuration, capturing on each stable detection and
 * starting over at the front when processing fails.
 */
package com.garraro.identity.activity;

import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garraro.identity.R;
import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.ObjectDetectorCallback;
import com.garraro.identity.processor.BaseSerProcessor;
import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetectorResult;

public class XDetectActivity extends AppCompatActivity implements ObjectDetectorCallback {

    private final BaseSerProcessor processor = BaseSerProcessor.getInstance();

    public void setupCameraUI(View view) {
        setContentView(view);
        TestConfigMobileAISDK config = TestConfigMobileAISDK.getInstance();
        processor.setProcessCallback(this);
        processor.setIsScanBack(Boolean.TRUE.equals(config.isScanFrontBack));
        processor.setDocumentType(config.documentType);
        processor.setupDetectPreview(this, view.findViewById(R.id.camera_preview), null);
        processor.setupObjectDetection(this);
        processor.changeUIState(false);
    }

    @Override
    protected void onDestroy() {
        processor.closeObjectDetection();
        super.onDestroy();
    }

    @Override
    public void onDetectionIsStable(int documentType) {
        if (processor.isSafeToTakePicture()) {
            processor.startCaptureImage(this, documentType);
        }
    }

    @Override
    public void completeProcessImage(String error) {
        if (error != null) {
            processor.changeUIState(false);
        }
    }

    @Override
    public void completeScanActivity() {
        finish();
    }

    @Override
    public void onDetectionStatus(int detectionStatus) {
    }

    @Override
    public void onDetectionIsStable() {
    }

    @Override
    public void onUiUpdate(ObjectDetectorResult result, int width, int height,
                           float scale, float scaledWidth, float scaledHeight, boolean clear) {
    }

    @Override
    public void initiateScanFront() {
    }

    @Override
    public void completeScanFront(Bitmap bitmap) {
    }

    @Override
    public void initiateScanBack() {
    }

    @Override
    public void completeScanBack(Bitmap bitmap) {
    }
}
