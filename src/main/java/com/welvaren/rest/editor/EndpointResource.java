/*
 * Gives the editor read access to endpoint configurations at /rest/editor/endpoints, either the
 * full list or one configuration by id. Both handlers delegate to the endpoint service with the
 * same fixed trailing arguments, null and false.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.idm.EndpointConfigurationRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/rest/editor")
@AllowAdminsAndKickstartUsers
public class EndpointResource {

    @Autowired
    protected AlfrescoIdmEndpointService endpointService;

    @Timed
    @RequestMapping(value = "/endpoints", method = RequestMethod.GET, produces = "application/json")
    public List<EndpointConfigurationRepresentation> getEndpointConfigurations() {
        // No query parameters are read, so the whole list comes back as one JSON array without
        // paging.
        return endpointService.getAllEndpointConfigurations(null, false);
    }
    
    @Timed
    @RequestMapping(value = "/endpoints/{endpointConfigurationId}", method = RequestMethod.GET, produces = "application/json")
    public EndpointConfigurationRepresentation getEndpointConfiguration(@PathVariable Long endpointConfigurationId) {
        // The path id is the only value the caller supplies; the other two arguments are the same
        // fixed null and false as in the list call.
        return endpointService.getEndpointConfiguration(endpointConfigurationId, null, false);
    }
    
}
