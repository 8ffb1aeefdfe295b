/*
 * Admin endpoints for tenants under /enterprise/admin/tenants, each a direct pass-through to one
 * injected tenant service. List and create return light representations, while get and update
 * return the full TenantRepresentation. The logo endpoints stream or accept image files. Events
 * are returned as TenantEvent domain objects rather than as a representation.
 */
package com.welvaren.api;

import com.welvaren.domain.idm.TenantEvent;
import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.model.idm.CreateTenantRepresentation;
import com.welvaren.model.idm.LightTenantRepresentation;
import com.welvaren.model.idm.TenantRepresentation;
import com.welvaren.service.idm.AlfrescoIdmTenantsService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * API for managing tenants.
 */
@RestController
@Tag(name = "admin-tenants", description = "Manage tenants")
@RequestMapping(value = "/enterprise/admin/tenants", produces = "application/json")
public class ApiIdmTenantsResource {

    /**
     * Field-injected by Spring; every handler here delegates to it.
     */
    @Autowired
    protected AlfrescoIdmTenantsService tenantService;

    @Timed
    @RequestMapping(method = RequestMethod.GET)
    @Operation(summary = "List tenants", description = "Only a tenant manager may access this endpoint")
    public List<LightTenantRepresentation> getTenants() {
        // Takes no filter or paging and returns the service's list as is.
        return tenantService.getTenants();
    }

    @Timed
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json")
    @Operation(summary = "Create a tenant", description = "Only a tenant manager may access this endpoint")
    public LightTenantRepresentation createTenant(@RequestBody CreateTenantRepresentation createTenantRepresentation) {
        // The body type is the same CreateTenantRepresentation that update accepts.
        return tenantService.createTenant(createTenantRepresentation);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}", method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Update a tenant")
    public TenantRepresentation update(@PathVariable Long tenantId, @RequestBody CreateTenantRepresentation createTenantRepresentation) {
        // Reuses the create payload and takes the id from the path; the response is the full
        // representation, unlike create's light one.
        return tenantService.update(tenantId, createTenantRepresentation);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}", method = RequestMethod.GET)
    @Operation(summary = "Get a tenant")
    public TenantRepresentation getTenant(@PathVariable Long tenantId) {
        // A non-numeric id fails Long conversion, and Spring answers 400 before this call.
        return tenantService.getTenant(tenantId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{tenantId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete a tenant")
    public void deleteTenant(@PathVariable Long tenantId) {
        // Answers 200 with no body on success.
        tenantService.deleteTenant(tenantId);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}/logo", method = RequestMethod.GET)
    @Operation(summary = "Get a tenant's logo")
    public void getTenantLogo(@PathVariable Long tenantId, HttpServletResponse response) {
        // The servlet response is passed in so the service writes the logo straight to it; the
        // handler returns nothing.
        tenantService.getTenantLogo(tenantId, response);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}/logo", method = RequestMethod.POST)
    @Operation(summary = "Update a tenant's logo")
    public ImageUploadRepresentation uploadTenantLogo(@PathVariable Long tenantId, @RequestParam("file") MultipartFile file) {
        // The multipart part must be named file; the service's ImageUploadRepresentation is
        // returned as JSON.
        return tenantService.uploadTenantLogo(tenantId, file);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}/events", method = RequestMethod.GET)
    @Operation(summary = "Get tenant events")
    public List<TenantEvent> getTenantEvents(@PathVariable Long tenantId) {
        // Returns the domain event objects directly, serialized as JSON.
        return tenantService.getTenantEvents(tenantId);
    }
}
