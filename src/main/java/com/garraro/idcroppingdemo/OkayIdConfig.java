/*
 * Mutable holder for a license key, ID type and capture mode. init() gives MyKad with front and
 * back capture and no license key. Nothing here checks the values, so any field may be null.
 */
package com.garraro.idcroppingdemo;

public final class OkayIdConfig {
    private String licenseKey;
    private OkayIdType idType;
    private OkayIdCaptureMode mode;

    public OkayIdConfig(String licenseKey, OkayIdType idType, OkayIdCaptureMode mode) {
        this.licenseKey = licenseKey;
        this.idType = idType;
        this.mode = mode;
    }

    public static OkayIdConfig init() {
        return new OkayIdConfig(
                null,
                OkayIdType.MYKAD,
                OkayIdCaptureMode.FRONT_BACK
        );
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public OkayIdType getIdType() {
        return idType;
    }

    public void setIdType(OkayIdType idType) {
        this.idType = idType;
    }

    public OkayIdCaptureMode getMode() {
        return mode;
    }

    public void setMode(OkayIdCaptureMode mode) {
        this.mode = mode;
    }
}
