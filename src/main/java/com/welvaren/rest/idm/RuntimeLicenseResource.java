/*
 * Builds the about-info response by combining the license holder and validity window from the
 * license service with the version map from the app version service.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.idm.LicenseInfoRepresentation;
import com.welvaren.service.license.LicenseInfo;
import com.welvaren.service.license.LicenseService;
import com.welvaren.service.runtime.AppVersionService;
import com.codahale.metrics.annotation.Timed;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RuntimeLicenseResource {
		
	@Inject
	protected LicenseService licenseService;
		
	@Inject
	private AppVersionService appVersionService;
	
	@RequestMapping(value = "/rest/about-info", method = RequestMethod.GET, produces = "application/json")
	@Timed
	public LicenseInfoRepresentation getAboutInfo() {
    	// licenseInfo is dereferenced without a check, so the service must return an object; only
    	// its two dates are treated as optional.
    	LicenseInfo licenseInfo = licenseService.getLicenseInfo();
    	Map<String, String> versionInfo = appVersionService.getVersionInfo();
    	
        LicenseInfoRepresentation result = new LicenseInfoRepresentation();
    	result.setHolder(licenseInfo.getHolder());
    	// A null date leaves the matching field unset on the result instead of failing the
    	// request; the same holds for the end date below.
    	if(licenseInfo.getGoodAfterDate() != null) {
    		result.setGoodAfterDate(licenseInfo.getGoodAfterDate().getTime());
    	}
    	if(licenseInfo.getGoodBeforeDate() != null) {
    		result.setGoodBeforeDate(licenseInfo.getGoodBeforeDate().getTime());
    	}
    	// The version map is attached exactly as the service returned it.
    	result.setVersionInfo(versionInfo);
    	return result;
	}
}
