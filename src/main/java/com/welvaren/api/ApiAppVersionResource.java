/*
 * Exposes one GET endpoint, /enterprise/app-version, that returns the version information map from
 * AppVersionService as JSON.
 */
package com.welvaren.api;

import com.welvaren.service.runtime.AppVersionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name="about", description="Information about Alfresco Process Services Suite")
public class ApiAppVersionResource {
	
	@Autowired
	private AppVersionService appVersionService;
	
	@Timed
	@RequestMapping(value = "/enterprise/app-version", method = RequestMethod.GET, produces = "application/json")
	@Operation(summary="Get server type and version", 
	description="Provides information about the running Alfresco Process Services Suite. "
			+ "The response payload object has the properties `type`, `majorVersion`, `minorVersion`, `revisionVersion` "
			+ "and `edition`."	)
	public Map<String, String> getAppVersion() {
		// The map is returned as-is. Its keys are whatever the service fills in; the Operation
		// description lists them as type, majorVersion, minorVersion, revisionVersion and edition.
		return appVersionService.getVersionInfo();
	}	

}
