/*
 * Stand-in for the passport SDK's scanner screen. It shows the scanner layout and waits for the
 * camera's first picture and its MRZ text (see PreviewView), reporting its progress through
 * detectionStatus; then it crops the passport to the guide frame and the MRZ zone to the crop
 * frame, parses the MRZ, hands all to the callback and finishes.
 */
package com.garraro.passportnfc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;

import com.garraro.passportnfc.R;
import com.garraro.passportnfc.XenPassportNFC;
import com.garraro.passportnfc.mrz_handler.MRZParser;
import com.garraro.passportnfc.view.GuideFrameView;

import java.io.File;

public class XDetectPassportActivity extends AppCompatActivity {

    private static final long SCAN_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scan = this::scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_scanner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(scan, SCAN_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(scan);
        super.onPause();
    }

    public void detectionStatus(String message) {
    }

    private void scan() {
        File picture = PreviewView.picture(this, 0);
        if (picture == null) {
            detectionStatus("No passport in view");
            handler.postDelayed(scan, SCAN_INTERVAL_MS);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        ((PreviewView) findViewById(R.id.passport_camera_preview)).setImageBitmap(bitmap);
        String mrz = PreviewView.text(picture);
        if (mrz == null) {
            detectionStatus("Passport found, reading the MRZ…");
            handler.postDelayed(scan, SCAN_INTERVAL_MS);
            return;
        }
        detectionStatus("MRZ read");
        GuideFrameView frame = findViewById(R.id.guide_frame_view);
        XenPassportNFC.callback.completeDetectMRZ(mrz.trim(), MRZParser.parse(mrz),
                PreviewView.crop(bitmap, frame.getGuideFrameRect(), frame),
                PreviewView.crop(bitmap, frame.getCropFrameRect(), frame));
        finish();
    }
}
