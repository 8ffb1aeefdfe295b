package com.welvaren.conf;

import com.welvaren.security.DomainUserDetailsService;
import com.welvaren.security.PersistentTokenService;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.security.web.firewall.StrictHttpFirewall;

/**
 * HTTP Basic on the APIs and the office protocols; the pages a signed-out client needs stay open.
 * Method security serves the access annotations of security.annotations.
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfiguration {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash, so one password encodes differently each time; compare with
        // matches, never with equals.
        return new BCryptPasswordEncoder();
    }

    /** Lets through the WebDAV methods of the office protocols too. */
    @Bean
    public HttpFirewall httpFirewall() {
        StrictHttpFirewall firewall = new StrictHttpFirewall();
        // StrictHttpFirewall refuses any method not listed. PROPFIND, LOCK, UNLOCK, MOVE, COPY and
        // MKCOL are the WebDAV methods office clients send.
        firewall.setAllowedHttpMethods(List.of("GET", "HEAD", "POST", "PUT", "PATCH", "DELETE", "OPTIONS", "PROPFIND", "LOCK", "UNLOCK", "MOVE", "COPY", "MKCOL"));
        return firewall;
    }

    /**
     * A remember-me cookie (Base64 of series:value of a PersistentToken, as the embedded login hands
     * out) signs its user in too.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, PersistentTokenService tokenService, DomainUserDetailsService userDetailsService)
            throws Exception {
        http.csrf().disable()
            .authorizeRequests()
                .antMatchers("/rest/locale", "/rest/idm/email-actions/**", "/enterprise/idm/passwords", "/rest/integration/login").permitAll()
                .antMatchers("/enterprise/**", "/rest/**", "/aos/**").authenticated()
                .anyRequest().permitAll()
            .and()
            .httpBasic()
            .and()
            .rememberMe().tokenRepository(tokenService).userDetailsService(userDetailsService).key(UUID.randomUUID().toString());
        return http.build();
    }
}
