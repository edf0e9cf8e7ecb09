/*
 * Stand-in for the identity SDK's listener: the host app's side of a scan.
 */
package com.garraro.identity.listener;

import android.app.Activity;

import com.garraro.identity.models.ProcessImageResult;

import java.util.ArrayList;

public interface IDMetaProcessListener {

    void completeCaptureImages(ArrayList<String> originalImageArray, ArrayList<String> croppedImageArray);

    void completeProcessImage(Activity activity, ProcessImageResult result);

    void errorProcessingImages(ArrayList<String> errorMessages);

    void completeProcessVideo(boolean success, ArrayList<String> originalVideoArray,
                              ArrayList<String> operationVideoArray, String zipPath);
}
