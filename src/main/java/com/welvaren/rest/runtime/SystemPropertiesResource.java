/*
 * Publishes system-wide properties and per-tenant settings as JSON for clients. The global
 * properties come straight from the system-properties service, while each tenant endpoint reads
 * one or more values from the tenant configuration service using the numeric tenant id in the
 * path. Two handlers assemble fresh response objects from those values; the others return the
 * service result as is.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.runtime.GlobalDateFormatRepresentation;
import com.welvaren.model.runtime.PasswordValidationConstraints;
import com.welvaren.model.runtime.SystemPropertiesRepresentation;
import com.welvaren.service.SystemPropertiesService;
import com.welvaren.service.idm.TenantConfigServiceImpl;
import com.codahale.metrics.annotation.Timed;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemPropertiesResource {

    @Autowired
    protected SystemPropertiesService systemPropertiesService;

    /**
     * The field is typed to the concrete TenantConfigServiceImpl class, so injection needs a bean
     * assignable to that class rather than to an interface.
     */
    @Autowired
    protected TenantConfigServiceImpl tenantConfigService;

    @RequestMapping(value = "/rest/system/properties",
        method = RequestMethod.GET,
        produces = "application/json")
    @Timed
    public SystemPropertiesRepresentation getProperties(HttpServletResponse response) {
        return systemPropertiesService.getSystemProperties();
    }

    @RequestMapping(value = "/rest/system/properties/password-validation-constraints/{tenantId}",
        method = RequestMethod.GET,
        produces = "application/json")
    @Timed
    public PasswordValidationConstraints getPasswordValidationConstraints(@PathVariable Long tenantId) {
        // Built per request from three separate lookups for the same tenant: minimum length,
        // regular expression and the message describing the criteria.
        PasswordValidationConstraints passwordValidationConstraints = new PasswordValidationConstraints();
        passwordValidationConstraints.setMinLength(tenantConfigService.getPasswordMinLength(tenantId));
        passwordValidationConstraints.setRegularExpression(tenantConfigService.getPasswordRegularExpression(tenantId));
        passwordValidationConstraints.setPasswordCriteriaMessage(tenantConfigService.getPasswordCriteriaMessage(tenantId));
        return passwordValidationConstraints;
    }

    @RequestMapping(value = "/rest/system/properties/involved-users-can-edit-forms/{tenantId}",
        method = RequestMethod.GET,
        produces = "application/json")
    @Timed
    public Boolean involvedUsersCanEditForms(@PathVariable Long tenantId) {
        // Returns the service's value directly, so the JSON body is a bare boolean rather than an
        // object.
        return tenantConfigService.getInvolvedUsersCanEditForms(tenantId);
    }

    @RequestMapping(value = "/rest/system/properties/global-date-format/{tenantId}",
        method = RequestMethod.GET,
        produces = "application/json")
    @Timed
    public GlobalDateFormatRepresentation getGlobalDateFormat(@PathVariable Long tenantId) {
        // Wrapping the format string in a representation object makes the response a JSON object
        // instead of a bare string.
        GlobalDateFormatRepresentation dateFormatRepresentation = new GlobalDateFormatRepresentation();
        dateFormatRepresentation.setGlobalDateFormat(tenantConfigService.getGlobalDateFormat(tenantId));
        return dateFormatRepresentation;
    }
}
