/*
 * Holds one remember-me token as a row of idm_persistent_token, keyed by its series string rather
 * than a generated id, together with the token value, its date, the client's IP address and user
 * agent, and the user it signs in.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A remember-me token: the cookie that holds its series and value signs its user in.
 */
@Entity
@Table(name = "idm_persistent_token")
public class PersistentToken {

    /**
     * The series is the primary key and is never generated, so it must be set through setSeries
     * before the entity is persisted.
     */
    @Id
    private String series;
    private String tokenValue;
    private Date tokenDate;
    private String ipAddress;
    private String userAgent;

    @ManyToOne
    private User user;

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public Date getTokenDate() {
        return tokenDate;
    }

    public void setTokenDate(Date tokenDate) {
        this.tokenDate = tokenDate;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
