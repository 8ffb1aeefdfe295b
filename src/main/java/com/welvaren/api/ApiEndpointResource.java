/*
 * Gives editor users read access to endpoint configurations under /enterprise/editor/endpoints by
 * delegating to AlfrescoIdmEndpointService with fixed extra arguments. The admin counterpart,
 * ApiIdmEndpointResource, calls the same service methods with a caller-supplied tenant id and true
 * as the last argument, while both handlers here pass null and false.
 */
package com.welvaren.api;

import com.welvaren.model.idm.EndpointConfigurationRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/editor", produces = "application/json")
@Tag(name = "endpoints", description = "Retrieve endpoint configurations")
@AllowAdminsAndKickstartUsers
public class ApiEndpointResource {
    
    @Autowired
    protected AlfrescoIdmEndpointService endpointService;
    
    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.GET)
    @Operation(summary = "List endpoint configurations")
    public List<EndpointConfigurationRepresentation> getEndpointConfigurations() {
        // Here null takes the place of the tenantId that the admin listing requires, so this
        // request names no tenant.
        return endpointService.getAllEndpointConfigurations(null, false);
    }
    
    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.GET)
    @Operation(summary = "Get an endpoint configuration")
    public EndpointConfigurationRepresentation getEndpointConfiguration(@PathVariable Long endpointConfigurationId) {
        return endpointService.getEndpointConfiguration(endpointConfigurationId, null, false);
    }

}
