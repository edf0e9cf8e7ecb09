/*
 * Stand-in for the identity SDK's entry point: it keeps the host's listener for BaseSerProcessor
 * and starts the given scan screen.
 */
package com.garraro.identity;

import android.app.Activity;
import android.content.Intent;

import com.garraro.identity.enums.TestConfigMobileAISDK;
import com.garraro.identity.listener.IDMetaProcessListener;

public final class MobileAIScanner {

    public static IDMetaProcessListener listener;

    private MobileAIScanner() {
    }

    public static void objectDetection(Activity activity, Class<? extends Activity> scanScreen,
                                       TestConfigMobileAISDK config, IDMetaProcessListener listener) {
        MobileAIScanner.listener = listener;
        activity.startActivity(new Intent(activity, scanScreen));
    }
}
