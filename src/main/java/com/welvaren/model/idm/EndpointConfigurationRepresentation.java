/*
 * Endpoint bean with protocol, host, port and path held separately, plus the tenant. A flag in the
 * copy constructor decides whether the basic auth id and name are filled. Setters let a request
 * body fill any field, including basicAuthId.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.EndpointConfiguration;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * An endpoint; the administrators' view also names its basic auth.
 */
public class EndpointConfigurationRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String protocol;
    protected String host;
    /**
     * A string rather than a number, so it is passed on as given; nothing here checks that it is
     * numeric or within range.
     */
    protected String port;
    protected String path;
    protected Long tenantId;
    /**
     * Both basic auth fields stay null unless the constructor was told to include them and the
     * endpoint has a basic auth.
     */
    protected Long basicAuthId;
    protected String basicAuthName;

    public EndpointConfigurationRepresentation() {
    }

    public EndpointConfigurationRepresentation(EndpointConfiguration endpoint, boolean includeBasicAuth) {
        this.id = endpoint.getId();
        this.name = endpoint.getName();
        this.protocol = endpoint.getProtocol();
        this.host = endpoint.getHost();
        this.port = endpoint.getPort();
        this.path = endpoint.getPath();
        this.tenantId = endpoint.getTenantId();
        // Both checks are needed. If includeBasicAuth is true but the endpoint has no basic auth,
        // getBasicAuth().getId() would throw NullPointerException, so the guard skips it and both
        // fields stay null. If the flag is false, they stay null even when a basic auth exists.
        if (includeBasicAuth && endpoint.getBasicAuth() != null) {
            this.basicAuthId = endpoint.getBasicAuth().getId();
            this.basicAuthName = endpoint.getBasicAuth().getName();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getBasicAuthId() {
        return basicAuthId;
    }

    public void setBasicAuthId(Long basicAuthId) {
        this.basicAuthId = basicAuthId;
    }

    public String getBasicAuthName() {
        return basicAuthName;
    }

    public void setBasicAuthName(String basicAuthName) {
        this.basicAuthName = basicAuthName;
    }
}
