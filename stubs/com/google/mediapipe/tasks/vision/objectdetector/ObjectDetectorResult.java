/*
 * Stand-in for MediaPipe's object detector result: the detector stand-in draws no boxes, so it
 * passes an empty result to onUiUpdate.
 */
package com.google.mediapipe.tasks.vision.objectdetector;

public class ObjectDetectorResult {
}
