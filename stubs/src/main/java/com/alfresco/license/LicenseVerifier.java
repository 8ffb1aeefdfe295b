/*
 * Stand-in for the licence library (see README): checks a licence and hands back its fields.
 * This stand-in has no way to check a signature, so it refuses every licence.
 */
package com.alfresco.license;

import java.util.Properties;

public class LicenseVerifier {

    public Properties verify(String licenseText) throws LicenseException {
        throw new LicenseException("The license could not be verified");
    }
}
