/*
 * Admin REST controller for two kinds of resource under /rest/admin: basic-auth credential sets
 * and endpoint configurations, each with create, list, get, update and delete. Every method
 * delegates straight to AlfrescoIdmEndpointService and returns its result. Reads and deletes are
 * scoped by a tenantId query parameter, which Spring rejects with 400 when it is required and
 * missing; only the endpoint listing makes it optional. Create and update take no tenantId, so any
 * tenant scoping for them must come from the body or the service.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.idm.CreateEndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointConfigurationRepresentation;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.codahale.metrics.annotation.Timed;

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

/**
 * REST controller for managing BasicAuth and endpoint configurations.
 */
@RestController
@RequestMapping(value="/rest/admin")
public class IdmEndpointResource {

    @Autowired
    protected AlfrescoIdmEndpointService endpointService;

    @Timed
    @RequestMapping(value = "/basic-auths", method = RequestMethod.POST, produces = "application/json")
    public EndpointBasicAuthRepresentation createBasicAuthConfiguration(@RequestBody CreateEndpointBasicAuthRepresentation createRepresentation) {
        return endpointService.createBasicAuthConfiguration(createRepresentation);
    }

    @Timed
    @RequestMapping(value = "/basic-auths", method = RequestMethod.GET, produces = "application/json")
    public List<EndpointBasicAuthRepresentation> getBasicAuthConfigurations(@RequestParam(required = true)  Long tenantId) {
        return endpointService.getAllBasicAuthConfigurations(tenantId);
    }

    @Timed
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.GET, produces = "application/json")
    public EndpointBasicAuthRepresentation getBasicAuthConfiguration(@PathVariable Long basicAuthId,
                                                                     @RequestParam(required = true) Long tenantId) {
        // The lookup pairs the path id with tenantId; what happens when they do not match is up to
        // the service.
        return endpointService.getBasicAuthConfiguration(basicAuthId, tenantId);
    }

    @Timed
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.PUT, produces = "application/json")
    public EndpointBasicAuthRepresentation updateBasicAuthConfiguration(@PathVariable Long basicAuthId,
                                                                        @RequestBody CreateEndpointBasicAuthRepresentation createRepresentation) {
        return endpointService.updateBasicAuthConfiguration(basicAuthId, createRepresentation);
    }

    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/basic-auths/{basicAuthId}", method = RequestMethod.DELETE, produces = "application/json")
    public void removeBasicAuthonfiguration(@PathVariable Long basicAuthId,
                                            @RequestParam(required = true) Long tenantId) {

        endpointService.deleteBasicAuthConfiguration(basicAuthId, tenantId);
    }

    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.POST, produces = "application/json")
    public EndpointConfigurationRepresentation createEndpointConfiguration(@RequestBody EndpointConfigurationRepresentation representation) {
        return endpointService.createEndpointConfiguration(representation);
    }

    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.GET, produces = "application/json")
    public List<EndpointConfigurationRepresentation> getEndpointConfigurations(@RequestParam(required = false) Long tenantId) {
        // tenantId is optional here, so null reaches the service; the fixed true flag is passed
        // through unchanged.
        return endpointService.getAllEndpointConfigurations(tenantId, true);
    }

    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.GET, produces = "application/json")
    public EndpointConfigurationRepresentation getEndpointConfiguration(@PathVariable Long endpointConfigurationId,
                                                                        @RequestParam(required = true) Long tenantId) {
        // Passes the same fixed true flag as the listing, together with the required tenant.
        return endpointService.getEndpointConfiguration(endpointConfigurationId, tenantId, true);
    }

    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.PUT, produces = "application/json")
    public EndpointConfigurationRepresentation updateEndpointConfiguration(@PathVariable Long endpointConfigurationId,
                                                                           @RequestBody EndpointConfigurationRepresentation representation) {
        return endpointService.updateEndpointConfiguration(endpointConfigurationId, representation);
    }

    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.DELETE, produces = "application/json")
    public void removeEndpointConfiguration(@PathVariable Long endpointConfigurationId,
                                            @RequestParam(required = true) Long tenantId) {
        endpointService.deleteEndpointConfiguration(endpointConfigurationId, tenantId);
    }
}
