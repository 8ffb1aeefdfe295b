package com.welvaren.rest.runtime.integration.dto;

import com.welvaren.domain.idm.PersistentToken;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * The representation for basic details required to connect to the REST api using tokens
 *
 */
public class LoginTokenRepresentation extends AbstractRepresentation {

    private String series;
    private String value;


    /**
     * Takes the series and token value once, at construction. Later changes to the token are not
     * reflected, and a null token throws NullPointerException.
     */
    public LoginTokenRepresentation(PersistentToken token) {
        this.series = token.getSeries();
        this.value = token.getTokenValue();
    }


    public String getSeries() {
        return series;
    }

    public String getValue() {
        return value;
    }

}
