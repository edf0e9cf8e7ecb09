/*
 * Stand-in for the passport SDK's MRZ field: its value with the filler characters taken out.
 */
package com.garraro.passportnfc.mrz_handler;

public class MRZField {

    public final String value;

    MRZField(String value) {
        this.value = value;
    }
}
