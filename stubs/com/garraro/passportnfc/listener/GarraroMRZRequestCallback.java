/*
 * Stand-in for the passport SDK's callback: the MRZ as read, its parse and the cropped images.
 */
package com.garraro.passportnfc.listener;

import android.graphics.Bitmap;

import com.garraro.passportnfc.mrz_handler.MRZParser;

public interface GarraroMRZRequestCallback {

    void completeDetectMRZ(String mrz, MRZParser.MRZParseResult result, Bitmap passportCroppedImage);

    void completeDetectMRZ(String mrz, MRZParser.MRZParseResult result, Bitmap passportCroppedImage,
                           Bitmap mrzZoneCroppedImage);
}
