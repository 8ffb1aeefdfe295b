/*
 * Stores a user's credentials for one outside service as a row of idm_user_account: the service
 * id, the owning User through a many-to-one link, a username and password, and access and refresh
 * tokens with an expiry date.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A user's stored account for an outside service: a username and password, or the tokens that
 * the service issued.
 */
@Entity
@Table(name = "idm_user_account")
public class UserAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Names the outside service by a string; nothing in this mapping makes owner and serviceId
     * unique together, so one owner may have several rows for a service.
     */
    private String serviceId;

    @ManyToOne
    private User owner;
    private String username;
    private String password;
    private String accessToken;
    private String refreshToken;
    /**
     * Whether the tokens are still valid is not checked here; callers compare expiryDate with the
     * current time.
     */
    private Date expiryDate;

    public Long getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
