/*
 * Logs a user in through a named endpoint configuration. It posts the username and secret to that
 * endpoint, and any 2xx answer counts as confirmation. After confirmation it finds the user by
 * email and saves a new remember-me token with two random values, the client address and the user
 * agent. A refused secret returns null, while a missing configuration or user throws
 * LoginException.
 */
package com.welvaren.service.runtime.integration.login;

import com.welvaren.domain.idm.EndpointConfiguration;
import com.welvaren.domain.idm.PersistentToken;
import com.welvaren.domain.idm.User;
import com.welvaren.repository.idm.EndpointConfigurationRepository;
import com.welvaren.repository.idm.PersistentTokenRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.welvaren.service.runtime.integration.login.LoginException.ErrorType;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Embedded login: an endpoint configuration of that name confirms a user's secret (a POST of the
 * username and secret, answered 200 when it holds), and the user then gets a remember-me token.
 */
@Service
public class LoginService {

    /**
     * One secure generator shared by all calls to randomValue.
     */
    protected static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    protected EndpointConfigurationRepository endpointConfigurationRepository;

    @Autowired
    protected AlfrescoIdmEndpointService endpointService;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected PersistentTokenRepository persistentTokenRepository;

    protected RestTemplate restTemplate = new RestTemplate();

    /**
     * @return the user's new token, or null when the endpoint does not confirm the secret
     * @throws IOException when the endpoint cannot be asked
     */
    public PersistentToken login(String username, String endpoint, String secret, String remoteAddress, String userAgent)
            throws LoginException, IOException {
        // When several configurations share a name, the repository's first match is used.
        EndpointConfiguration configuration = endpointConfigurationRepository.findFirstByName(endpoint)
                .orElseThrow(() -> new LoginException(ErrorType.CONFIG_NOT_FOUND, "No endpoint is named " + endpoint));
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", username);
        form.add("secret", secret);
        try {
            // The URL comes from endpointService with an empty path. RestTemplate's default error
            // handling throws on 4xx and 5xx, so only a 2xx answer gets past this call.
            restTemplate.postForEntity(endpointService.getUrl(configuration, ""), form, String.class);
        } catch (HttpClientErrorException.Unauthorized | HttpClientErrorException.Forbidden e) {
            return null;
        } catch (RestClientException e) {
            // Any other 4xx, any 5xx, or a failed connection is wrapped so the caller can tell
            // "cannot ask" apart from "refused".
            throw new IOException("The endpoint " + endpoint + " could not confirm the secret", e);
        }
        // The username is looked up as an email address, ignoring case, and only after the
        // endpoint has confirmed the secret.
        User user = userRepository.findByEmailIgnoreCase(username);
        if (user == null) {
            throw new LoginException(ErrorType.USER_NOT_FOUND, "No user " + username);
        }
        PersistentToken token = new PersistentToken();
        // Series and token value are drawn separately, so knowing one does not reveal the other.
        token.setSeries(randomValue());
        token.setTokenValue(randomValue());
        token.setTokenDate(new Date());
        token.setUser(user);
        token.setIpAddress(remoteAddress);
        token.setUserAgent(userAgent);
        return persistentTokenRepository.save(token);
    }

    protected static String randomValue() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 bytes encode to 24 URL-safe Base64 characters, ending in the padding "==".
        return Base64.getUrlEncoder().encodeToString(bytes);
    }
}
