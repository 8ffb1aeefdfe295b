/*
 * Stand-in for the licence library (see README): thrown when a licence is refused.
 */
package com.alfresco.license;

public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
