/*
 * Lets the editor test a REST endpoint call through a POST to /rest/editor/endpoint-check. The
 * payload is validated first, and then a server property decides whether checks are permitted at
 * all. Only after both steps are the method, endpoint configuration id or URL, URL and request
 * values, JSON template and headers handed to the endpoint service, whose result is returned.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.editor.EndpointCheckInputRepresentation;
import com.welvaren.model.editor.EndpointCheckResultRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.api.EndpointService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotPermittedException;
import com.codahale.metrics.annotation.Timed;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class EditorEndpointCheck {

    @Autowired
    protected EndpointService endpointService;
    
    @Autowired
    protected Environment env;
    
    @Timed
    @RequestMapping(value = "/rest/editor/endpoint-check", method = RequestMethod.POST)
    public EndpointCheckResultRepresentation checkEndpoint(@RequestBody(required = true) EndpointCheckInputRepresentation payload) {
        
        // An HTTP method is always required, plus either a REST URL or an endpoint configuration
        // id; one of the two is enough. Because this runs before the permission check, a malformed
        // request gets a bad request even where checks are turned off.
        if (payload == null || StringUtils.isEmpty(payload.getHttpMethod()) || 
                (StringUtils.isEmpty(payload.getRestUrl()) && payload.getEndpointConfigurationId() == null)) {
            
            throw new BadRequestException("HTTP method and endpoint config id or REST URL are needed");
        }
        
        if (!isEndpointCheckAllowed()) {
            throw new NotPermittedException("Endpoint check only allowed in 'on premise'");
        }
        
        return endpointService.checkEndpoint(payload.getHttpMethod(),
                payload.getEndpointConfigurationId(), payload.getRestUrl(), 
                payload.getUrlValues(), payload.getRequestValues(), 
                payload.getJsonTemplate(), payload.getRequestHeaderValues());
    }
    
    protected boolean isEndpointCheckAllowed() {
        // Only allowed in 'on premise', so checking if onPremise property is true
        String onPremiseProperty = env.getProperty("server.onpremise");
        boolean isOnPremise = false;
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" enables checks,
        // while "yes", "1" or a missing property leaves them off.
        if (StringUtils.isNotEmpty(onPremiseProperty) && Boolean.valueOf(onPremiseProperty)) {
            isOnPremise = true;
        }
        return isOnPremise;
    }
    
}
