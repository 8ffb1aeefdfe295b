package com.welvaren.service.license;

/**
 * The state of the server's licence, shared by the whole program. It stays unlicensed until a
 * licence passes the licence library's check.
 */
public class LicenseStatus {

    public static final String UNLICENSED = "unlicensed";
    public static final String VALID = "valid";

    private static volatile String status = UNLICENSED;
    private static volatile String warning = "No license is installed";
    private static volatile boolean multiTenant;

    private LicenseStatus() {
    }

    /**
     * Package-private, so only code in the licence package can mark the server licensed. Nothing
     * in this class sets the status back to unlicensed.
     */
    static void licensed(boolean licenseIsMultiTenant) {
        status = VALID;
        warning = null;
        multiTenant = licenseIsMultiTenant;
    }

    public static String getStatus() {
        return status;
    }

    public static String getWarning() {
        return warning;
    }

    public static boolean getMultiTenant() {
        return multiTenant;
    }
}
