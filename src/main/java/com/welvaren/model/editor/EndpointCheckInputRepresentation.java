/*
 * Request body for trying an outgoing HTTP call: method, target, placeholder values and headers.
 * Each is a plain field with a getter and setter, and none is checked here.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Map;

/**
 * A call to try: the URL (a REST URL, or one relative to a configured endpoint) and the body may hold ${name} placeholders, filled from urlValues and requestValues.
 */
public class EndpointCheckInputRepresentation extends AbstractRepresentation {

    /**
     * Free text; the code that runs the check decides which methods are accepted, not this class.
     */
    protected String httpMethod;
    /**
     * Boxed, so it can be null; nothing here requires either it or restUrl to be set.
     */
    protected Long endpointConfigurationId;
    protected String restUrl;
    /**
     * URL placeholder values and body placeholder values are kept in separate maps, so the same
     * name can have a different value in each.
     */
    protected Map<String, String> urlValues;
    protected Map<String, String> requestValues;
    protected String jsonTemplate;
    /**
     * Header names mapped to values; being a Map, it holds one value per header name.
     */
    protected Map<String, String> requestHeaderValues;

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public Long getEndpointConfigurationId() {
        return endpointConfigurationId;
    }

    public void setEndpointConfigurationId(Long endpointConfigurationId) {
        this.endpointConfigurationId = endpointConfigurationId;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public Map<String, String> getUrlValues() {
        return urlValues;
    }

    public void setUrlValues(Map<String, String> urlValues) {
        this.urlValues = urlValues;
    }

    public Map<String, String> getRequestValues() {
        return requestValues;
    }

    public void setRequestValues(Map<String, String> requestValues) {
        this.requestValues = requestValues;
    }

    public String getJsonTemplate() {
        return jsonTemplate;
    }

    public void setJsonTemplate(String jsonTemplate) {
        this.jsonTemplate = jsonTemplate;
    }

    public Map<String, String> getRequestHeaderValues() {
        return requestHeaderValues;
    }

    public void setRequestHeaderValues(Map<String, String> requestHeaderValues) {
        this.requestHeaderValues = requestHeaderValues;
    }
}
