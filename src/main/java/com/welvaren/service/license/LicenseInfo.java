package com.welvaren.service.license;

import java.util.Date;

/**
 * Who holds the installed licence and when it is valid; all null while there is none.
 */
public class LicenseInfo {

    private final String holder;
    private final Date goodAfterDate;
    private final Date goodBeforeDate;

    /**
     * Never changes after construction; the Date objects are kept as given, not copied.
     */
    public LicenseInfo(String holder, Date goodAfterDate, Date goodBeforeDate) {
        this.holder = holder;
        this.goodAfterDate = goodAfterDate;
        this.goodBeforeDate = goodBeforeDate;
    }

    public String getHolder() {
        return holder;
    }

    public Date getGoodAfterDate() {
        return goodAfterDate;
    }

    public Date getGoodBeforeDate() {
        return goodBeforeDate;
    }
}
