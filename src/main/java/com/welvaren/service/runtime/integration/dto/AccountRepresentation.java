/*
 * Read-only view of a user account on an outside service. It is filled once from a UserAccount in
 * the constructor and has no setters.
 */
package com.welvaren.service.runtime.integration.dto;

import com.welvaren.domain.idm.UserAccount;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * An account that the current user holds for an outside service.
 */
public class AccountRepresentation extends AbstractRepresentation {

    protected String serviceId;
    protected String userName;
    protected boolean authorized;
    protected Date expireDate;

    public AccountRepresentation(UserAccount account) {
        this.serviceId = account.getServiceId();
        this.userName = account.getUsername();
        // Either credential is enough. A password-only account with no access token still counts
        // as authorized, and so does a token-only account.
        this.authorized = account.getAccessToken() != null || account.getPassword() != null;
        this.expireDate = account.getExpiryDate();
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public Date getExpireDate() {
        return expireDate;
    }
}
