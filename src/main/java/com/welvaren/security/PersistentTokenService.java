/*
 * Stores Spring Security's remember-me tokens as PersistentToken entities keyed by series, with
 * the user's email as the username. createNewToken and the series-based updateToken both end in
 * the protected updateToken, which sets the value and date and saves. Reads and deletes go through
 * the same repository. The class-level @Transactional gives each call its own transaction.
 */
package com.welvaren.security;

import com.welvaren.domain.idm.PersistentToken;
import com.welvaren.repository.idm.PersistentTokenRepository;
import com.welvaren.repository.idm.UserRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps Spring Security's remember-me tokens as PersistentToken rows, so a token that the program
 * hands out signs its user in.
 */
@Component
@Transactional
public class PersistentTokenService implements org.springframework.security.web.authentication.rememberme.PersistentTokenRepository {

    @Autowired
    protected PersistentTokenRepository persistentTokenRepository;

    @Autowired
    protected UserRepository userRepository;

    @Override
    public void createNewToken(PersistentRememberMeToken rememberMeToken) {
        PersistentToken token = new PersistentToken();
        token.setSeries(rememberMeToken.getSeries());
        // The token's username is looked up as an email, ignoring case, because
        // DomainUserDetailsService signs users in by email.
        token.setUser(userRepository.findByEmailIgnoreCase(rememberMeToken.getUsername()));
        updateToken(token, rememberMeToken.getTokenValue(), rememberMeToken.getDate());
    }

    @Override
    public void updateToken(String series, String tokenValue, Date lastUsed) {
        // An unknown series is ignored without an error.
        persistentTokenRepository.findById(series).ifPresent(token -> updateToken(token, tokenValue, lastUsed));
    }

    @Override
    public PersistentRememberMeToken getTokenForSeries(String seriesId) {
        // Spring Security treats null as no such token, and null is what an empty lookup returns
        // here.
        return persistentTokenRepository.findById(seriesId)
                .map(token -> new PersistentRememberMeToken(token.getUser().getEmail(), token.getSeries(), token.getTokenValue(), token.getTokenDate()))
                .orElse(null);
    }

    @Override
    public void removeUserTokens(String username) {
        // Deletes every token of the user, matched by email ignoring case; when none is found,
        // nothing is deleted.
        persistentTokenRepository.deleteAll(persistentTokenRepository.findByUserEmailIgnoreCase(username));
    }

    protected void updateToken(PersistentToken token, String tokenValue, Date lastUsed) {
        token.setTokenValue(tokenValue);
        token.setTokenDate(lastUsed);
        persistentTokenRepository.save(token);
    }
}
