/*
 * Describes one outside endpoint by protocol, host, port and path, each held as text, plus an
 * optional shared login. The parts are stored separately rather than as one URL.
 */
package com.welvaren.domain.idm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An outside REST endpoint that process steps and the endpoint check call.
 */
@Entity
@Table(name = "idm_endpoint_configuration")
public class EndpointConfiguration {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String protocol;
    private String host;
    /**
     * A String, so an empty or non-numeric port is stored as given; it is not parsed here.
     */
    private String port;
    private String path;
    private Long tenantId;

    /**
     * Many endpoints may share one login. The link has no cascade, so the EndpointBasicAuth must
     * already be saved. Null is allowed, since a many-to-one is optional by default.
     */
    @ManyToOne
    private EndpointBasicAuth basicAuth;

    public Long getId() {
        return id;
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

    public EndpointBasicAuth getBasicAuth() {
        return basicAuth;
    }

    public void setBasicAuth(EndpointBasicAuth basicAuth) {
        this.basicAuth = basicAuth;
    }
}
