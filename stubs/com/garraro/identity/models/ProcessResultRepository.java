/*
 * Stand-in for the identity SDK's holder of the last scan result.
 */
package com.garraro.identity.models;

public final class ProcessResultRepository {

    public static ProcessImageResult result;

    private ProcessResultRepository() {
    }
}
