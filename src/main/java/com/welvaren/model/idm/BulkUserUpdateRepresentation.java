/*
 * Request body that lists user ids in users and carries the status, account type, password and
 * tenant to apply to each of those users.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The same change to several users; fields left null stay as they are.
 */
public class BulkUserUpdateRepresentation extends AbstractRepresentation {

    /**
     * Holds user ids, not user objects.
     */
    protected List<Long> users;
    /**
     * Status and account type are free strings, and nothing here limits them.
     */
    protected String status;
    protected String accountType;
    protected String password;
    /**
     * Long rather than long, so a request that leaves it out yields null instead of 0.
     */
    protected Long tenantId;

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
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
