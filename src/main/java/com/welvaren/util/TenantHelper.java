package com.welvaren.util;

import com.welvaren.domain.idm.User;

/**
 * The process engine keeps tenants as text: the tenant's id.
 */
public class TenantHelper {

    private TenantHelper() {
    }

    /**
     * @return the engine's tenant id for the user's tenant, or null when the user has none
     */
    public static String getTenantIdForUser(User user) {
        // A user without a tenant gets null, not the text "null"; tenant id 7 gives "7".
        return user.getTenantId() != null ? user.getTenantId().toString() : null;
    }
}
