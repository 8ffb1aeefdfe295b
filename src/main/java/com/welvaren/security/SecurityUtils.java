package com.welvaren.security;

import com.welvaren.domain.idm.User;
import com.welvaren.service.exception.NotPermittedException;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reads the signed-in user and their capabilities from the security context.
 */
public class SecurityUtils {

    public static final String CAPABILITY_TENANT_MGMT = "tenant-mgmt";
    public static final String CAPABILITY_TENANT_ADMIN = "tenant-admin";
    public static final String CAPABILITY_ACCESS_EDITOR = "access-editor";

    private SecurityUtils() {
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public static User getCurrentUserObject() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Any other principal type, such as the anonymous one, gives null rather than an
        // exception.
        if (authentication != null && authentication.getPrincipal() instanceof UserPrincipal) {
            return ((UserPrincipal) authentication.getPrincipal()).getUserObject();
        }
        return null;
    }

    public static Long getCurrentUserId() {
        User user = getCurrentUserObject();
        return user != null ? user.getId() : null;
    }

    public static boolean currentUserHasCapability(String capability) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Exact, case-sensitive match on the authority name; false when nobody is signed in.
        return authentication != null && authentication.getAuthorities().stream()
                .anyMatch(authority -> authority.getAuthority().equals(capability));
    }

    /**
     * tenant-mgmt manages every tenant; tenant-admin manages only the user's own tenant.
     */
    public static boolean currentUserCanManageTenant(Long tenantId) {
        // tenant-mgmt holds for every tenant id, null included.
        if (currentUserHasCapability(CAPABILITY_TENANT_MGMT)) {
            return true;
        }
        User user = getCurrentUserObject();
        // A null tenant id never passes here, so tenant-admin covers only the user's own tenant
        // named by id.
        return user != null && tenantId != null && tenantId.equals(user.getTenantId())
                && currentUserHasCapability(CAPABILITY_TENANT_ADMIN);
    }

    /**
     * Whether the tenant is the current user's own, or one they manage.
     */
    public static boolean currentUserCanSeeTenant(Long tenantId) {
        // Equal ids, both null included, count as the user's own tenant before the management
        // check is tried.
        return Objects.equals(tenantId, getCurrentUserObject().getTenantId()) || currentUserCanManageTenant(tenantId);
    }

    public static boolean currentUserIsAdmin() {
        // Either capability counts, whichever tenant it covers.
        return currentUserHasCapability(CAPABILITY_TENANT_MGMT) || currentUserHasCapability(CAPABILITY_TENANT_ADMIN);
    }

    /**
     * The tenant given, by default the current user's own.
     *
     * @throws NotPermittedException unless the current user manages it
     */
    public static Long getManageableTenantId(Long tenantId) {
        // A null id is replaced by the user's own tenant before the check, so the id checked is
        // always the id returned.
        Long id = tenantId != null ? tenantId : getCurrentUserObject().getTenantId();
        checkCurrentUserCanManageTenant(id);
        return id;
    }

    /**
     * @throws NotPermittedException unless the current user manages the tenant
     */
    public static void checkCurrentUserCanManageTenant(Long tenantId) {
        if (!currentUserCanManageTenant(tenantId)) {
            throw new NotPermittedException("You are not allowed to manage tenant " + tenantId);
        }
    }
}
