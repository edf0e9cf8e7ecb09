/*
 * Stand-in for the identity SDK's processor, which runs the camera, the document detector and the
 * OCR. Here the camera and OCR are the folder that PreviewView reads, and the detector checks it on
 * the main looper: while detection is set up and a picture may be taken, a side whose picture is
 * there is reported as status 1 and a stable detection of the configured document type, a side
 * without one as a cleared frame. A capture cuts the side's picture to the guide frame; after the
 * last side, each side needs its text, and the result goes to the scan screen and the host's
 * listener. As on a device, a change of side, a capture and the processing each take a moment.
 */
package com.garraro.identity.processor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.camera.view.PreviewView;

import com.garraro.identity.MobileAIScanner;
import com.garraro.identity.listener.IDMetaProcessListener;
import com.garraro.identity.listener.ObjectDetectorCallback;
import com.garraro.identity.models.ProcessImageResult;
import com.garraro.identity.models.ProcessResultRepository;
import com.garraro.identity.view.GuideFrameView;
import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetectorResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class BaseSerProcessor {

    private static final BaseSerProcessor INSTANCE = new BaseSerProcessor();
    private static final long DETECTION_INTERVAL_MS = 300;
    private static final long CAPTURE_DELAY_MS = 200;
    private static final long CHANGE_SIDE_DELAY_MS = 1000;
    private static final long PROCESSING_DELAY_MS = 500;

    private final Runnable detection = this::detect;
    private Handler handler;
    private ObjectDetectorCallback callback;
    private Activity activity;
    private PreviewView preview;
    private GuideFrameView guideFrame;
    private boolean scanBack;
    private int documentType;
    private boolean detecting;
    private boolean safeToTakePicture;
    /** 0 while the front is scanned, 1 for the back. */
    private int side;
    private File shownPicture;
    private final ProcessImageResult captured = new ProcessImageResult();

    public static BaseSerProcessor getInstance() {
        return INSTANCE;
    }

    public void setProcessCallback(ObjectDetectorCallback callback) {
        this.callback = callback;
    }

    public void setIsScanBack(boolean scanBack) {
        this.scanBack = scanBack;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public void setupDetectPreview(Activity activity, PreviewView preview, GuideFrameView guideFrame) {
        this.activity = activity;
        this.preview = preview;
        this.guideFrame = guideFrame;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setupObjectDetection(Activity activity) {
        handler.removeCallbacks(detection);
        detecting = true;
        handler.postDelayed(detection, DETECTION_INTERVAL_MS);
    }

    public void setupStillImageDetection(Activity activity) {
        // Captures are taken from the camera folder, which needs no set-up.
    }

    /** Switches the camera to the front (false) or the back (true); detection resumes once it has. */
    public void changeUIState(boolean back) {
        handler.removeCallbacksAndMessages(null);
        safeToTakePicture = false;
        handler.postDelayed(() -> {
            side = back ? 1 : 0;
            if (!back) {
                captured.originalImageArray = new ArrayList<>();
                captured.croppedImageArray = new ArrayList<>();
                captured.ocrResultArray = new ArrayList<>();
                captured.documentTypeList = new ArrayList<>();
            }
            safeToTakePicture = true;
            if (back) {
                callback.initiateScanBack();
            } else {
                callback.initiateScanFront();
            }
            if (detecting) {
                handler.postDelayed(detection, DETECTION_INTERVAL_MS);
            }
        }, CHANGE_SIDE_DELAY_MS);
    }

    public boolean isSafeToTakePicture() {
        return safeToTakePicture;
    }

    public void setSafeToTakePicture(boolean safeToTakePicture) {
        this.safeToTakePicture = safeToTakePicture;
    }

    public void closeObjectDetection() {
        detecting = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void detect() {
        if (!detecting) {
            return;
        }
        if (safeToTakePicture) {
            File picture = PreviewView.picture(activity, side);
            if (picture == null) {
                callback.onUiUpdate(new ObjectDetectorResult(), 0, 0, 1f, 0f, 0f, true);
            } else {
                if (!picture.equals(shownPicture) && preview != null) {
                    preview.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
                }
                shownPicture = picture;
                callback.onDetectionStatus(1);
                callback.onDetectionIsStable(documentType);
            }
        }
        if (detecting) {
            handler.postDelayed(detection, DETECTION_INTERVAL_MS);
        }
    }

    public void startCaptureImage(Activity activity, int documentType) {
        safeToTakePicture = false;
        handler.postDelayed(() -> captureImage(activity, documentType), CAPTURE_DELAY_MS);
    }

    private void captureImage(Activity activity, int documentType) {
        File picture = PreviewView.picture(activity, side);
        Bitmap cropped = PreviewView.crop(BitmapFactory.decodeFile(picture.getPath()),
                guideFrame == null ? null : guideFrame.getGuideFrameRect(), guideFrame);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
        captured.originalImageArray.add(picture.getPath());
        captured.croppedImageArray.add(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        captured.ocrResultArray.add(PreviewView.text(picture));
        captured.documentTypeList.add(documentType);

        if (side == 0) {
            callback.completeScanFront(cropped);
        } else {
            callback.completeScanBack(cropped);
        }
        if (side == 0 && scanBack) {
            changeUIState(true);
        } else {
            handler.postDelayed(this::processImages, PROCESSING_DELAY_MS);
        }
    }

    private void processImages() {
        IDMetaProcessListener listener = MobileAIScanner.listener;
        ArrayList<String> errors = new ArrayList<>();
        for (int i = 0; i < captured.ocrResultArray.size(); i++) {
            if (captured.ocrResultArray.get(i) == null) {
                errors.add((i + 1) + ": No readable text on the " + (i == 0 ? "front" : "back") + " of the document");
            }
        }
        if (!errors.isEmpty()) {
            callback.completeProcessImage(errors.get(0));
            if (listener != null) {
                listener.errorProcessingImages(errors);
            }
            return;
        }

        ProcessImageResult result = new ProcessImageResult();
        result.originalImageArray = new ArrayList<>(captured.originalImageArray);
        result.croppedImageArray = new ArrayList<>(captured.croppedImageArray);
        result.ocrResultArray = new ArrayList<>(captured.ocrResultArray);
        result.documentTypeList = new ArrayList<>(captured.documentTypeList);
        ProcessResultRepository.result = result;
        closeObjectDetection();

        callback.completeProcessImage(null);
        if (listener != null) {
            listener.completeCaptureImages(result.originalImageArray, result.croppedImageArray);
            listener.completeProcessImage(activity, result);
        }
        callback.completeScanActivity();
    }
}
