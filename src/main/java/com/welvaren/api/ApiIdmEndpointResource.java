/*
 * Provides admin create, read, update and delete endpoints under /enterprise/admin for two kinds
 * of record held by AlfrescoIdmEndpointService: basic-auth configurations at /basic-auths and
 * endpoint configurations at /endpoints. Each handler forwards its path id, tenant id or JSON body
 * straight to the matching service method and returns the result. Reads and deletes require a
 * tenantId query parameter, while creates and updates take only the body plus, for updates, the
 * path id. Every handler is timed for metrics.
 */
package com.welvaren.api;

import com.welvaren.model.idm.CreateEndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointConfigurationRepresentation;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/admin", produces = "application/json")
@Tag(name = "admin-endpoints", description = "Manage endpoints")
public class ApiIdmEndpointResource {
    
    @Autowired
    protected AlfrescoIdmEndpointService endpointService;

    /**
     * Create and update both read a CreateEndpointBasicAuthRepresentation but return an
     * EndpointBasicAuthRepresentation, so the shape accepted from the request differs from the one
     * sent back.
     */
    @Timed
    @RequestMapping(value = "/basic-auths", method = RequestMethod.POST)
    @Operation(summary = "Add an endpoint authorization")
    public EndpointBasicAuthRepresentation createBasicAuthConfiguration(@RequestBody CreateEndpointBasicAuthRepresentation createRepresentation) {
        return endpointService.createBasicAuthConfiguration(createRepresentation);
    }
    
    /**
     * With required = true, Spring rejects a request without tenantId before the service is
     * called, so this handler never passes the service a null tenant.
     */
    @Timed
    @RequestMapping(value = "/basic-auths", method = RequestMethod.GET)
    @Operation(summary = "List endpoint authorizations")
    public List<EndpointBasicAuthRepresentation> getBasicAuthConfigurations(@RequestParam(required = true) Long tenantId) {
        return endpointService.getAllBasicAuthConfigurations(tenantId);
    }
    
    @Timed
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.GET)
    @Operation(summary = "Get an endpoint authorization")
    public EndpointBasicAuthRepresentation getBasicAuthConfiguration(@PathVariable Long basicAuthId, @RequestParam(required = true) Long tenantId) {
        return endpointService.getBasicAuthConfiguration(basicAuthId, tenantId);
    }
    
    @Timed
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.PUT)
    @Operation(summary = "Update an endpoint authorization")
    public EndpointBasicAuthRepresentation updateBasicAuthConfiguration(@PathVariable Long basicAuthId, @RequestBody CreateEndpointBasicAuthRepresentation createRepresentation) {
        return endpointService.updateBasicAuthConfiguration(basicAuthId, createRepresentation);
    }
    
    /**
     * ResponseStatus fixes the status at 200 OK, and the response has an empty body because the
     * method returns nothing.
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete an endpoint authorization")
    public void removeBasicAuthonfiguration(@PathVariable Long basicAuthId, @RequestParam(required = true) Long tenantId) {
        endpointService.deleteBasicAuthConfiguration(basicAuthId, tenantId);
    }
    
    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.POST)
    @Operation(summary = "Create an endpoint")
    public EndpointConfigurationRepresentation createEndpointConfiguration(@RequestBody EndpointConfigurationRepresentation representation) {
        return endpointService.createEndpointConfiguration(representation);
    }
    
    /**
     * Passes true as the last argument; for the same service method, the editor-side
     * ApiEndpointResource passes null for the tenant and false.
     */
    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.GET)
    @Operation(summary = "List endpoints")
    public List<EndpointConfigurationRepresentation> getEndpointConfigurations(@RequestParam(required = true) Long tenantId) {
        return endpointService.getAllEndpointConfigurations(tenantId, true);
    }
    
    /**
     * This handler follows the same pairing as the listing: the required tenantId and true here,
     * against null and false in the editor-side lookup.
     */
    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.GET)
    @Operation(summary = "Get an endpoint")
    public EndpointConfigurationRepresentation getEndpointConfiguration(@PathVariable Long endpointConfigurationId, @RequestParam(required = true) Long tenantId) {
        return endpointService.getEndpointConfiguration(endpointConfigurationId, tenantId, true);
    }
    
    /**
     * The path id is passed separately from the body, so the service receives the id taken from
     * the URL.
     */
    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.PUT)
    @Operation(summary = "Update an endpoint")
    public EndpointConfigurationRepresentation updateEndpointConfiguration(@PathVariable Long endpointConfigurationId, @RequestBody EndpointConfigurationRepresentation representation) {
        return endpointService.updateEndpointConfiguration(endpointConfigurationId, representation);
    }
    
    /**
     * Deletion needs both the path id and tenantId; if tenantId is missing, binding fails and the
     * service is never called.
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete an endpoint")
    public void removeEndpointConfiguration(@PathVariable Long endpointConfigurationId, @RequestParam(required = true) Long tenantId) {
        endpointService.deleteEndpointConfiguration(endpointConfigurationId, tenantId);
    }

}
