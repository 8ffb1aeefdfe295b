/*
 * Fields are set once from the domain object and have only getters, so the view does not change
 * after it is built.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.EndpointBasicAuth;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * A basic auth without its password.
 */
public class EndpointBasicAuthRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String username;
    protected Long tenantId;

    /**
     * Copies the four values as they are; a null basicAuth throws NullPointerException.
     */
    public EndpointBasicAuthRepresentation(EndpointBasicAuth basicAuth) {
        this.id = basicAuth.getId();
        this.name = basicAuth.getName();
        this.username = basicAuth.getUsername();
        this.tenantId = basicAuth.getTenantId();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public Long getTenantId() {
        return tenantId;
    }
}
