/*
 * Stand-in for the identity SDK's scan result: one entry a side in each list.
 */
package com.garraro.identity.models;

import java.util.ArrayList;

public class ProcessImageResult {
    /** Paths of the pictures as the camera took them. */
    public ArrayList<String> originalImageArray;
    /** The pictures cut to the guide frame, as Base64 PNG. */
    public ArrayList<String> croppedImageArray;
    /** The text read from each picture (OCR JSON for a card). */
    public ArrayList<String> ocrResultArray;
    public ArrayList<Integer> documentTypeList;
}
