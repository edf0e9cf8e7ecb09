/*
 * The launcher screen. The user picks an ID type and whether its back is scanned too, and starts
 * the ID scan with the licence key from the okayid_license_key string; a config that OkayIdSdk
 * refuses shows its message in a toast. Two buttons open the passport demo, with the MRZ scanner
 * alone or with detection first. As the scan's listener, it opens the result screen once the scan
 * is processed.
 */
package com.garraro.okayiddemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garraro.idcroppingdemo.OkayIdCaptureMode;
import com.garraro.idcroppingdemo.OkayIdConfig;
import com.garraro.idcroppingdemo.OkayIdSdk;
import com.garraro.idcroppingdemo.OkayIdType;
import com.garraro.idcroppingdemo.PassportDemoActivity;
import com.garraro.idcroppingdemo.R;
import com.garraro.identity.listener.IDMetaProcessListener;
import com.garraro.identity.models.ProcessImageResult;

import java.util.ArrayList;

public class DocumentSelectionActivity extends AppCompatActivity implements IDMetaProcessListener {

    private Spinner idTypeSpinner;
    private CheckBox scanBackCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_selection);

        idTypeSpinner = findViewById(R.id.id_type_spinner);
        ArrayAdapter<OkayIdType> types = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, OkayIdType.values());
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(types);
        scanBackCheckBox = findViewById(R.id.scan_back_checkbox);

        findViewById(R.id.scan_id_button).setOnClickListener(v -> startScan());
        findViewById(R.id.passport_mrz_button).setOnClickListener(v ->
                startActivity(OkayIdSdk.createPassportIntent(this)));
        findViewById(R.id.passport_detect_button).setOnClickListener(v ->
                startActivity(OkayIdSdk.createPassportIntent(this)
                        .putExtra(PassportDemoActivity.EXTRA_USE_XENIDENTITY, true)));
    }

    private void startScan() {
        OkayIdConfig config = OkayIdConfig.init();
        config.setLicenseKey(getString(R.string.okayid_license_key));
        config.setIdType((OkayIdType) idTypeSpinner.getSelectedItem());
        config.setMode(scanBackCheckBox.isChecked() ? OkayIdCaptureMode.FRONT_BACK : OkayIdCaptureMode.FRONT_ONLY);
        try {
            OkayIdSdk.startDocumentScan(this, config, this);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void completeProcessImage(Activity activity, ProcessImageResult result) {
        activity.startActivity(OkayIdSdk.createResultIntent(activity));
    }

    @Override
    public void completeCaptureImages(ArrayList<String> originalImageArray, ArrayList<String> croppedImageArray) {
    }

    @Override
    public void errorProcessingImages(ArrayList<String> errorMessages) {
    }

    @Override
    public void completeProcessVideo(boolean success, ArrayList<String> originalVideoArray,
                                     ArrayList<String> operationVideoArray, String zipPath) {
    }
}
