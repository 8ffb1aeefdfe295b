package com.welvaren.security;

import com.welvaren.domain.idm.User;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * The signed-in user as the security context holds it: the domain user, with the capabilities of
 * their groups as authorities.
 */
public class UserPrincipal extends org.springframework.security.core.userdetails.User {

    private static final long serialVersionUID = 1L;

    private final User userObject;

    public UserPrincipal(User userObject, Collection<? extends GrantedAuthority> capabilities) {
        // Spring Security's User refuses a null password, so a user without one gets an empty
        // string. The account is enabled only when the status equals STATUS_ACTIVE; it is never
        // marked expired, locked or with expired credentials.
        super(userObject.getEmail(), userObject.getPassword() != null ? userObject.getPassword() : "",
                User.STATUS_ACTIVE.equals(userObject.getStatus()), true, true, true, capabilities);
        this.userObject = userObject;
    }

    public User getUserObject() {
        return userObject;
    }
}
