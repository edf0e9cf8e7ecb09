/*
 * Capture modes that say whether a back side is needed; both modes request flash capture.
 */
package com.garraro.idcroppingdemo;

public enum OkayIdCaptureMode {
    FRONT_ONLY,
    FRONT_BACK;

    boolean requiresBackCapture() {
        return this == FRONT_BACK;
    }

    boolean requiresFlashCapture() {
        return true;
    }
}
