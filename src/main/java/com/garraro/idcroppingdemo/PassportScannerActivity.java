/*
 * Extends the library's passport detection screen to show status messages in a
 * passport_camera_status text view, starting with a fixed instruction once the screen is set up.
 */
package com.garraro.idcroppingdemo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garraro.passportnfc.activity.XDetectPassportActivity;

public class PassportScannerActivity extends XDetectPassportActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate has completed, so views created there can already be
        // looked up.
        showDetectionStatus(getString(R.string.passport_camera_instruction));
    }

    @Override
    public void detectionStatus(String message) {
        showDetectionStatus(message);
    }

    private void showDetectionStatus(String message) {
        runOnUiThread(() -> {
            // Returns silently when the layout has no status view; null or blank messages fall
            // back to the instruction text.
            if (findViewById(R.id.passport_camera_status) == null) {
                return;
            }
            TextView status = findViewById(R.id.passport_camera_status);
            status.setText(message == null || message.trim().isEmpty()
                    ? getString(R.string.passport_camera_instruction)
                    : message);
            status.setVisibility(View.VISIBLE);
            // Raising the view in both z-order and elevation keeps the text drawn above its
            // sibling views.
            status.bringToFront();
            status.setTranslationZ(24f);
        });
    }

    public void closePassportScanner(View view) {
        finish();
    }
}
