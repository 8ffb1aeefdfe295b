package com.welvaren.service.idm;

import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.NotPermittedException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Tells administrators where users and groups come from: an LDAP directory when its sync is on,
 * else the program's own database.
 */
@Service
public class IdmInfoService {

    @Value("${ldap.synchronization.enabled}")
    protected boolean ldapSynchronizationEnabled;

    public String getIdmType() {
        // Only admins may ask; anyone else gets NotPermittedException.
        if (!SecurityUtils.currentUserIsAdmin()) {
            throw new NotPermittedException();
        }
        // Fixed at startup from ldap.synchronization.enabled.
        return ldapSynchronizationEnabled ? "ldap" : "database";
    }
}
