/*
 * Lets an administrator start a synchronization from an external identity source, through either
 * the LDAP sync service or a generic external sync service; both beans are optional. Both handlers
 * follow the same steps. If the bean is missing they log a warning and stop. Otherwise they
 * resolve which tenant to sync from the request and the caller's rights, reject callers who cannot
 * manage that tenant, and then start a differential or a full run. The reply is 200 with no body
 * once the service call returns.
 */
package com.welvaren.rest.idm;

import com.welvaren.api.idm.ExternalIdmSourceSyncService;
import com.welvaren.domain.idm.User;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.idm.LdapSyncService;
import com.codahale.metrics.annotation.Timed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IdmSyncResource {

    private Logger logger = LoggerFactory.getLogger(IdmSyncResource.class);

    /**
     * required = false lets the application start without this bean; the field then stays null and
     * the handlers only log.
     */
    @Autowired(required = false)
    protected ExternalIdmSourceSyncService syncService;

    @Autowired(required = false)
    protected LdapSyncService ldapSyncService;

    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/rest/admin/idm-ldap-sync", method = RequestMethod.GET, produces = "application/json")
    public void triggerLdapSync(@RequestParam(required = false) Long tenantId, @RequestParam(required = false) Boolean differentialSync) {

        // A missing service is not reported to the client: the request still answers 200, and only
        // a warning is logged.
        if (ldapSyncService == null) {
            logger.warn("No instance of " + LdapSyncService.class + " found");
        } else {
            // The current user is loaded on every call but is only read when no tenantId was
            // supplied.
            User currentUser = SecurityUtils.getCurrentUserObject();
            Long tenantIdToUse = tenantId;
            // Worked cases: tenantId=5 is kept as given and only checked below. With no tenantId
            // and the tenant-mgmt capability, it stays null. For a user of tenant 7 who can manage
            // tenant 7, it becomes 7. In every other case it stays null.
            if (tenantId == null) {
                if (SecurityUtils.currentUserHasCapability("tenant-mgmt")) {
                    // If sys admin does not provide a tenant Id we sync all tenants
                    tenantIdToUse = null;
                } else {
                    // Tenant admins are restricted to their own tenant
                    if (SecurityUtils.currentUserCanManageTenant(currentUser.getTenantId())) {
                        tenantIdToUse = currentUser.getTenantId();
                    }
                }
            }

            // The caller passes this check only if allowed to manage the resolved tenant. Failure
            // throws NotFoundException rather than a permission error.
            if (!SecurityUtils.currentUserCanManageTenant(tenantIdToUse)) {
                throw new NotFoundException();
            }

            // Only an explicit true selects a differential run; false and an omitted parameter
            // both start a full synchronization.
            if (differentialSync != null && differentialSync.equals(Boolean.TRUE)) {
                ldapSyncService.asyncExecuteDifferentialSynchronization(tenantIdToUse);
            } else {
                ldapSyncService.asyncExecuteFullSynchronization(tenantIdToUse);
            }
        }
    }

    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/rest/admin/idm-sync", method = RequestMethod.GET, produces = "application/json")
    public void triggerSync(@RequestParam(required = false) Long tenantId, @RequestParam(required = false) Boolean differentialSync) {

        // Follows the same flow as the LDAP handler, but runs against the generic external source
        // service and sits under /rest/admin/idm-sync.
        if (syncService == null) {
            logger.warn("No instance of " + ExternalIdmSourceSyncService.class + " found");
        } else {
            User currentUser = SecurityUtils.getCurrentUserObject();
            Long tenantIdToUse = tenantId;
            if (tenantId == null) {
                if (SecurityUtils.currentUserHasCapability("tenant-mgmt")) {
                    // If sys admin does not provide a tenant Id we sync all tenants
                    tenantIdToUse = null;
                } else {
                    // Tenant admins are restricted to their own tenant
                    if (SecurityUtils.currentUserCanManageTenant(currentUser.getTenantId())) {
                        tenantIdToUse = currentUser.getTenantId();
                    }
                }
            }

            // If tenantId was omitted and the caller has neither tenant-mgmt nor rights over their
            // own tenant, tenantIdToUse is still null here, and this check on null decides whether
            // the request continues.
            if (!SecurityUtils.currentUserCanManageTenant(tenantIdToUse)) {
                throw new NotFoundException();
            }

            // As in the LDAP handler, a null or false flag selects a full synchronization.
            if (differentialSync != null && differentialSync.equals(Boolean.TRUE)) {
                syncService.asyncExecuteDifferentialSynchronization(tenantIdToUse);
            } else {
                syncService.asyncExecuteFullSynchronization(tenantIdToUse);
            }
        }
    }
}
