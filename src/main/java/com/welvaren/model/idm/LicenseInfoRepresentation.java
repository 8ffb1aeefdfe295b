/*
 * Carries licence details as a plain bean with a no-argument constructor and setters, so each
 * field is null until set. The two validity bounds are boxed Longs, and the version details are a
 * map from string keys to string values.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Map;

/**
 * The licence's holder and validity (epoch milliseconds) with the server's version.
 */
public class LicenseInfoRepresentation extends AbstractRepresentation {

    protected String holder;
    /**
     * Lower bound of the validity window; goodBeforeDate gives the upper bound, and a null in
     * either means it was never set.
     */
    protected Long goodAfterDate;
    protected Long goodBeforeDate;
    protected Map<String, String> versionInfo;

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public Long getGoodAfterDate() {
        return goodAfterDate;
    }

    public void setGoodAfterDate(Long goodAfterDate) {
        this.goodAfterDate = goodAfterDate;
    }

    public Long getGoodBeforeDate() {
        return goodBeforeDate;
    }

    public void setGoodBeforeDate(Long goodBeforeDate) {
        this.goodBeforeDate = goodBeforeDate;
    }

    public Map<String, String> getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(Map<String, String> versionInfo) {
        this.versionInfo = versionInfo;
    }
}
