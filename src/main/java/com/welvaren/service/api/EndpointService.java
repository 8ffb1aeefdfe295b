package com.welvaren.service.api;

import com.welvaren.model.editor.EndpointCheckResultRepresentation;

import java.util.Map;

/**
 * Calls outside REST endpoints.
 */
public interface EndpointService {

    /**
     * Makes the call described and reports what the endpoint answered.
     *
     * @param endpointConfigurationId a configured endpoint that restUrl is relative to, or null for an absolute restUrl
     */
    EndpointCheckResultRepresentation checkEndpoint(String httpMethod, Long endpointConfigurationId, String restUrl,
            Map<String, String> urlValues, Map<String, String> requestValues, String jsonTemplate, Map<String, String> requestHeaderValues);
}
