/*
 * Stand-in for the identity SDK's scan configuration: the one object that the host fills before
 * MobileAIScanner.objectDetection and that the scan screens read.
 */
package com.garraro.identity.enums;

public class TestConfigMobileAISDK {

    private static final TestConfigMobileAISDK INSTANCE = new TestConfigMobileAISDK();

    public int documentType;
    public Boolean isScanFrontBack;
    public boolean isCheckFlash;

    public static TestConfigMobileAISDK getInstance() {
        return INSTANCE;
    }
}
