/*
 * Full-screen detection screen that takes all camera behaviour from XDetectActivity and supplies
 * only its own inflated layout and a back button that closes it.
 */
package com.garraro.idcroppingdemo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.garraro.identity.activity.XDetectActivity;

public class DetectActivity extends XDetectActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, and the back-button listener is attached before
        // the view is passed to setupCameraUI.
        View view = inflater.inflate(R.layout.activity_detect, null);

        view.findViewById(R.id.mobile_ai_btnBack).setOnClickListener(this);

        setupCameraUI(view);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so clicks from any other id do nothing.
        if (v.getId() == R.id.mobile_ai_btnBack) {
            finish();
        }
    }
}
