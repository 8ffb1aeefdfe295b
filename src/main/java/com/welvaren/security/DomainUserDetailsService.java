/*
 * Looks up the user by email for Spring Security's sign-in and wraps them in a UserPrincipal whose
 * authorities are the user's capability names. The principal is disabled unless the user's status
 * is active.
 */
package com.welvaren.security;

import com.welvaren.domain.idm.User;
import com.welvaren.repository.idm.UserRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Signs users in by their email; only active users may sign in. The capabilities of their groups
 * become their authorities.
 */
@Service
public class DomainUserDetailsService implements UserDetailsService {

    @Autowired
    protected UserRepository userRepository;

    @Override
    @Transactional(readOnly = true)
    public UserDetails loadUserByUsername(String email) {
        // The match ignores case, so the typed email need not match how it was stored.
        User user = userRepository.findByEmailIgnoreCase(email);
        if (user == null) {
            throw new UsernameNotFoundException("No user with email " + email);
        }
        // Each capability name becomes one authority. These are the strings that hasAnyAuthority
        // and currentUserHasCapability compare against.
        List<SimpleGrantedAuthority> capabilities = user.capabilityNames().stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
        return new UserPrincipal(user, capabilities);
    }
}
