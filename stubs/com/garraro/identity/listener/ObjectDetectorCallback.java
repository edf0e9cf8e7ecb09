/*
 * Stand-in for the identity SDK's detector callback: the scan screen's side of BaseSerProcessor.
 */
package com.garraro.identity.listener;

import android.graphics.Bitmap;

import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetectorResult;

public interface ObjectDetectorCallback {

    void onDetectionStatus(int detectionStatus);

    void onDetectionIsStable();

    void onDetectionIsStable(int documentType);

    void onUiUpdate(ObjectDetectorResult result, int width, int height,
                    float scale, float scaledWidth, float scaledHeight, boolean clear);

    void initiateScanFront();

    void completeScanFront(Bitmap bitmap);

    void initiateScanBack();

    void completeScanBack(Bitmap bitmap);

    void completeProcessImage(String error);

    void completeScanActivity();
}
