package com.welvaren.service.api;

/**
 * A tenant's settings, each falling back to the program's default when the tenant has none.
 */
public interface TenantConfigService {

    Integer getPasswordMinLength(Long tenantId);

    Boolean getInvolvedUsersCanEditForms(Long tenantId);

    String getGlobalDateFormat(Long tenantId);
}
