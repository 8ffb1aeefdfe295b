/*
 * Copies settings from the Spring environment into a representation for clients.
 */
package com.welvaren.service;

import com.welvaren.model.runtime.SystemPropertiesRepresentation;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The program-wide settings that clients need.
 */
@Service
public class SystemPropertiesService {

    /**
     * Read from app.allow-involve-by-email with no default, so the property must be set for the
     * bean to start.
     */
    @Value("${app.allow-involve-by-email}")
    protected boolean allowInvolveByEmail;

    public SystemPropertiesRepresentation getSystemProperties() {
        SystemPropertiesRepresentation systemProperties = new SystemPropertiesRepresentation();
        systemProperties.setAllowInvolveByEmail(allowInvolveByEmail);
        return systemProperties;
    }
}
