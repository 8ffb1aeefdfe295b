/*
 * Issues single-use actions that users carry out through an e-mailed link, and executes them.
 * createAction stores a UserEmailAction under a random hex token and mails a link built from the
 * current request's context path, so it needs an HTTP request in scope. Callers look an action up
 * with getActionForToken, which rejects unknown and already executed tokens, and then call one of
 * the execute methods. Those methods do not check the executed flag themselves; each changes the
 * user and ends in markExecuted, after which getActionForToken rejects the token.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.repository.idm.UserEmailActionRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.service.common.EmailService;

import java.security.SecureRandom;
import java.util.HexFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Actions that a user runs once by the token in an e-mailed link: activating an account and
 * resetting a password.
 */
@Service
@Transactional
public class EmailActionService {

    private final SecureRandom random = new SecureRandom();

    @Autowired
    protected UserEmailActionRepository userEmailActionRepository;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected EmailService emailService;

    @Autowired
    protected TenantConfigServiceImpl tenantConfigService;

    @Autowired
    protected PasswordEncoder passwordEncoder;

    /**
     * Makes an action with a random token and mails its link to the user.
     */
    public UserEmailAction createAction(User user, UserEmailAction.Type type) {
        // 24 random bytes give a 48-character hex token.
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        // Saved before the link is built, so the link carries the token of the stored action.
        UserEmailAction action = userEmailActionRepository.save(
                new UserEmailAction(HexFormat.of().formatHex(tokenBytes), user, type));
        // fromCurrentContextPath reads the current HTTP request; the link is its context path plus
        // /rest/idm/email-actions/ and the token.
        String link = ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/rest/idm/email-actions/{token}").buildAndExpand(action.getToken()).toUriString();
        emailService.sendEmailAction(user, type, link);
        return action;
    }

    /**
     * @throws IllegalArgumentException when no action has the token
     * @throws IllegalStateException when the action has run already
     */
    public UserEmailAction getActionForToken(String token) {
        UserEmailAction action = userEmailActionRepository.findByToken(token);
        if (action == null) {
            throw new IllegalArgumentException("Unknown token");
        }
        if (action.isExecuted()) {
            throw new IllegalStateException("This action has been carried out already");
        }
        return action;
    }

    /**
     * No executed check happens here, so call getActionForToken first.
     */
    public void executeActivateAccountAction(UserEmailAction action) {
        action.getUser().setStatus(User.STATUS_ACTIVE);
        markExecuted(action);
    }

    public void executeResetPasswordAction(UserEmailAction action, String password) {
        User user = action.getUser();
        // A password that breaks the tenant's rules throws before the action is marked executed,
        // so the same link can be used again.
        tenantConfigService.checkPassword(user.getTenantId(), password);
        user.setPassword(passwordEncoder.encode(password));
        markExecuted(action);
    }

    protected void markExecuted(UserEmailAction action) {
        // Saves the user changes made by the execute methods together with the executed flag.
        userRepository.save(action.getUser());
        action.setExecuted(true);
        userEmailActionRepository.save(action);
    }
}
