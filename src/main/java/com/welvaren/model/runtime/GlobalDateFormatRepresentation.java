/*
 * Carries one date-format string through a getter and setter; the field stays null until
 * setGlobalDateFormat is called.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

public class GlobalDateFormatRepresentation extends AbstractRepresentation {

    protected String globalDateFormat;

    public String getGlobalDateFormat() {
        return globalDateFormat;
    }

    public void setGlobalDateFormat(String globalDateFormat) {
        this.globalDateFormat = globalDateFormat;
    }
}
