/*
 * Stand-in for the passport SDK's entry point: it keeps the host's callback for the scanner
 * screen and starts that screen.
 */
package com.garraro.passportnfc;

import android.app.Activity;
import android.content.Intent;

import com.garraro.passportnfc.listener.GarraroMRZRequestCallback;

public final class XenPassportNFC {

    public static GarraroMRZRequestCallback callback;

    private XenPassportNFC() {
    }

    public static void scanPassportMRZ(Activity activity, Class<? extends Activity> scannerScreen,
                                       GarraroMRZRequestCallback callback) {
        XenPassportNFC.callback = callback;
        activity.startActivity(new Intent(activity, scannerScreen));
    }
}
