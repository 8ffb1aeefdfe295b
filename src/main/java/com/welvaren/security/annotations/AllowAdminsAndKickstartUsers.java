package com.welvaren.security.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Lets through only administrators (tenant-mgmt, tenant-admin) and modellers (access-editor);
 * anyone else gets 403.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@PreAuthorize("hasAnyAuthority('tenant-mgmt', 'tenant-admin', 'access-editor')")
public @interface AllowAdminsAndKickstartUsers {
}
