/*
 * Stores one named login for outside endpoints, per tenant. An EndpointConfiguration points to it
 * through a many-to-one link, so one login can serve several endpoints.
 */
package com.welvaren.domain.idm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user name and password that an endpoint is called with.
 */
@Entity
@Table(name = "idm_endpoint_basic_auth")
public class EndpointBasicAuth {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A label for choosing the login, kept apart from the username that calls are made with.
     */
    private String name;
    private String username;
    private String password;
    /**
     * Scopes the login to a tenant; nothing here checks that an endpoint using the login belongs
     * to the same tenant.
     */
    private Long tenantId;

    public Long getId() {
        return id;
    }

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
