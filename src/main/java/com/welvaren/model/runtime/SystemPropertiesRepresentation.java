/*
 * Holds one system setting as a primitive boolean, so it reads false until
 * setAllowInvolveByEmail(true) is called.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

public class SystemPropertiesRepresentation extends AbstractRepresentation {

    protected boolean allowInvolveByEmail;

    public boolean isAllowInvolveByEmail() {
        return allowInvolveByEmail;
    }

    public void setAllowInvolveByEmail(boolean allowInvolveByEmail) {
        this.allowInvolveByEmail = allowInvolveByEmail;
    }
}
