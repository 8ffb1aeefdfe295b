/*
 * Keeps users' accounts for outside services, looked up by owner and service id. The create and
 * token methods both go through account(), which reuses the stored account or builds a new one.
 * They then set credentials or tokens and save it, in one transaction per call.
 */
package com.welvaren.service.api;

import com.welvaren.alfrescoconnector.UserCredentials;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.repository.idm.UserAccountRepository;
import com.welvaren.repository.idm.UserRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The accounts that users hold for outside services, one per user and service.
 */
@Service
@Transactional
public class UserAccountService {

    @Autowired
    protected UserAccountRepository userAccountRepository;

    @Autowired
    protected UserRepository userRepository;

    public UserAccount findByServiceIdAndOwnerId(String serviceId, Long ownerId) {
        return userAccountRepository.findByServiceIdAndOwnerId(serviceId, ownerId);
    }

    public void deleteAccount(UserAccount account) {
        userAccountRepository.delete(account);
    }

    /** Stores the credentials as the user's account for the service, in place of one held before. */
    public UserAccount createUserAccountWithCredentials(User owner, String serviceId, UserCredentials credentials) {
        // Reuses the account found for this owner and service, so a second call overwrites the
        // username and password rather than adding an account.
        return updateCredentials(account(owner.getId(), serviceId), credentials);
    }

    public UserAccount updateCredentials(UserAccount account, UserCredentials credentials) {
        account.setUsername(credentials.getUsername());
        account.setPassword(credentials.getPassword());
        return userAccountRepository.save(account);
    }

    /** Stores the tokens that the service issued as the user's account for it. */
    public UserAccount saveTokens(Long ownerId, String serviceId, String accessToken, String refreshToken, Date expiryDate) {
        // Only the token fields are set, so the username and password of an existing account stay.
        UserAccount account = account(ownerId, serviceId);
        account.setAccessToken(accessToken);
        account.setRefreshToken(refreshToken);
        account.setExpiryDate(expiryDate);
        return userAccountRepository.save(account);
    }

    /**
     * A new account is only built here, not saved; the caller's save stores it. The owner must
     * exist, or orElseThrow throws NoSuchElementException.
     */
    protected UserAccount account(Long ownerId, String serviceId) {
        UserAccount account = findByServiceIdAndOwnerId(serviceId, ownerId);
        if (account == null) {
            account = new UserAccount();
            account.setServiceId(serviceId);
            account.setOwner(userRepository.findById(ownerId).orElseThrow());
        }
        return account;
    }
}
