/*
 * Maps each supported ID type to the integer document type written into the scanner config, and
 * records whether a back side may be captured; only PASSPORT is single-sided.
 */
package com.garraro.idcroppingdemo;

/**
 * Document types supported by the Garraro cropping integration in this app.
 */
public enum OkayIdType {
    MYKAD(6, true),
    MYPR(12, true),
    MYKID(8, true),
    MYTENTERA(10, true),
    PASSPORT(3, false);

    private final int xenDocumentType;
    private final boolean backSupported;

    OkayIdType(int xenDocumentType, boolean backSupported) {
        this.xenDocumentType = xenDocumentType;
        this.backSupported = backSupported;
    }

    int xenDocumentType() {
        return xenDocumentType;
    }

    public boolean supportsBackCapture() {
        return backSupported;
    }
}
