/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves. The licence
 * server cannot be had, so this stand-in always refuses: no licence is valid and no feature is
 * granted. Nothing is read and no key is accepted.
 */
package com.ixvevio.core.licensing;

public class Credentials {
    public static final String FEATURE_2D = "2D";

    public final boolean isLicenseValid() {
        return false;
    }

    public final boolean hasFeature(String feature) {
        return false;
    }
}
