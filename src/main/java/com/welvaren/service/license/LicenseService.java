/*
 * Holds the installed licence details. importLicense has the verifier check the licence text, and
 * only when that returns without a LicenseException does it replace the held details and mark the
 * shared LicenseStatus as valid.
 */
package com.welvaren.service.license;

import com.alfresco.license.LicenseException;
import com.alfresco.license.LicenseVerifier;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Installs a licence once the licence library has verified it, and tells what is installed.
 */
@Service
public class LicenseService {

    private static final Logger logger = LoggerFactory.getLogger(LicenseService.class);

    protected final LicenseVerifier licenseVerifier = new LicenseVerifier();

    @Value("${license.allow-upload}")
    protected boolean allowUpload;

    /**
     * Starts as an object with no holder, so getLicenseInfo never returns null. It is volatile so
     * a licence installed on one thread is seen by the others.
     */
    private volatile LicenseInfo licenseInfo = new LicenseInfo(null, null, null);

    public void importLicense(String fileName, String licenseText) throws LicenseException {
        Properties fields = licenseVerifier.verify(licenseText);
        licenseInfo = new LicenseInfo(fields.getProperty("holder"), null, null);
        // A missing multiTenant field, or any value other than "true" in any case, counts as
        // false.
        LicenseStatus.licensed(Boolean.parseBoolean(fields.getProperty("multiTenant")));
        logger.info("License {} installed", fileName);
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public boolean getAllowUpload() {
        return allowUpload;
    }
}
