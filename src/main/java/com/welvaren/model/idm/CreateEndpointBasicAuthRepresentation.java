/*
 * Request body for creating a basic auth entry: a name, the login username and password, and the
 * tenant it belongs to. Unlike EndpointBasicAuthRepresentation, it carries the password.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

public class CreateEndpointBasicAuthRepresentation extends AbstractRepresentation {

    protected String name;
    protected String username;
    protected String password;
    /**
     * Long, so a request without a tenant leaves it null.
     */
    protected Long tenantId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
