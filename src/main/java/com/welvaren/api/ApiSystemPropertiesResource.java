/*
 * Reports system-wide properties and a few per-tenant settings read from the tenant config
 * service. The tenant endpoints take the tenant id from the path. They either return the setting
 * directly or wrap it in a small representation object, so each reply is a JSON object or a bare
 * boolean.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.GlobalDateFormatRepresentation;
import com.welvaren.model.runtime.PasswordValidationConstraints;
import com.welvaren.model.runtime.SystemPropertiesRepresentation;
import com.welvaren.service.SystemPropertiesService;
import com.welvaren.service.api.TenantConfigService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/system/properties", produces = "application/json")
@Tag(name = "system-properties" , description = "List system properties")
public class ApiSystemPropertiesResource {

	@Autowired
	protected SystemPropertiesService systemPropertiesService;

	@Autowired
	private TenantConfigService tenantConfigService;

	@RequestMapping(value = "", method = RequestMethod.GET)
	@Operation(summary = "Retrieve system properties", description = "Typical value is AllowInvolveByEmail")
	@Timed
	public SystemPropertiesRepresentation getProperties(final HttpServletResponse response) {
		// This one takes no tenant; the properties come from the system properties service as a
		// single representation.
		return systemPropertiesService.getSystemProperties();
	}

	@RequestMapping(value = "/password-validation-constraints/{tenantId}", method = RequestMethod.GET)
	@Operation(summary = "Get password validation constraints")
	@Timed
	public PasswordValidationConstraints getPasswordValidationConstraints(@PathVariable Long tenantId) {
		// Only the minimum length is set, so any other fields of the constraints object keep their
		// defaults in the reply.
		PasswordValidationConstraints passwordValidationConstraints = new PasswordValidationConstraints();
		passwordValidationConstraints.setMinLength(tenantConfigService.getPasswordMinLength(tenantId));

		return passwordValidationConstraints;
	}

	@RequestMapping(value = "/involved-users-can-edit-forms/{tenantId}", method = RequestMethod.GET)
	@Operation(summary = "Get involved users who can edit forms")
	@Timed
	public Boolean involvedUsersCanEditForms(@PathVariable Long tenantId) {
		// The Boolean is returned directly, so the body is a bare JSON true or false rather than
		// an object.
		return tenantConfigService.getInvolvedUsersCanEditForms(tenantId);
	}

	@RequestMapping(value = "/global-date-format/{tenantId}", method = RequestMethod.GET)
	@Operation(summary = "Get global date format")
	@Timed
	public GlobalDateFormatRepresentation getGlobalDateFormat(@PathVariable Long tenantId) {
		GlobalDateFormatRepresentation dateFormatRepresentation = new GlobalDateFormatRepresentation();
		// Wrapping the format in a representation makes the reply a JSON object with one field,
		// not a bare string.
		dateFormatRepresentation.setGlobalDateFormat(tenantConfigService.getGlobalDateFormat(tenantId));

		return dateFormatRepresentation;
	}
}
