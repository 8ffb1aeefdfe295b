/*
 * Signs users in to content repositories through the SSO server configured under
 * integration.sso.*, using the OAuth authorization-code flow. getAuthenticationUrl sends the user
 * to the server, and storeAccessToken exchanges the returned code for tokens. getAccessToken later
 * renews those tokens with the refresh token once they have expired. Both exchanges go through
 * requestTokens, which posts a form to the server's /token endpoint. save then stores the answer
 * through UserAccountService, keyed by owner and service id.
 */
package com.welvaren.service.runtime.integration.alfresco;

import com.fasterxml.jackson.databind.JsonNode;
import com.welvaren.alfrescoconnector.exception.AlfrescoConnectorException;
import com.welvaren.alfrescoconnector.exception.AlfrescoConnectorException.Type;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.UserAccountService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Accounts on content repositories that are signed in to through the sign-in (SSO) server of the
 * settings integration.sso.*: the server's code is exchanged for tokens, which are renewed when
 * they expire.
 */
@Service
public class SSOApiService {

    /**
     * Supplies every integration.sso.* setting. Each one is read at the moment it is used, so a
     * change to the environment takes effect on the next call.
     */
    @Autowired
    protected Environment env;

    @Autowired
    protected UserAccountService userAccountService;

    /**
     * A single client shared by all requests to the token endpoint; it is a field so subclasses
     * can replace it.
     */
    protected RestTemplate restTemplate = new RestTemplate();

    public Boolean isEnabled() {
        // Defaults to false when the property is not set, so the integration stays off unless it
        // is switched on explicitly.
        return env.getProperty("integration.sso.enabled", Boolean.class, false);
    }

    /** Where to send the user to authorise an account for the service. */
    public String getAuthenticationUrl(String serviceId) {
        // The redirect URI is inserted as a template variable after encode(), so its own ?, = and
        // & are percent-encoded and the whole URI stays a single redirect_uri value.
        return UriComponentsBuilder.fromHttpUrl(env.getProperty("integration.sso.url") + "/auth").queryParam("response_type", "code")
                .queryParam("client_id", env.getProperty("integration.sso.client-id")).queryParam("redirect_uri", "{redirectUri}").encode()
                .buildAndExpand(redirectUri(serviceId)).toUriString();
    }

    /** Exchanges the code for tokens, stored as the current user's account for the service. */
    public void storeAccessToken(String serviceId, String code) throws AlfrescoConnectorException {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "authorization_code");
        form.add("code", code);
        // OAuth requires this redirect_uri to match the one sent in the authorization request.
        // redirectUri(serviceId) builds the same value as getAuthenticationUrl, as long as the
        // context path is the same.
        form.add("redirect_uri", redirectUri(serviceId));
        // A refusal of the code is reported as GENERAL_ERROR, because no refresh is involved here.
        save(SecurityUtils.getCurrentUserId(), serviceId, requestTokens(form, Type.GENERAL_ERROR));
    }

    /** The account's access token, renewed first when it has expired. */
    public String getAccessToken(UserAccount account) throws AlfrescoConnectorException {
        // An account with no expiry date is never renewed. An expiry date exactly equal to now
        // does not count as expired, because before() is strict.
        if (account.getExpiryDate() != null && account.getExpiryDate().before(new Date())) {
            MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            form.add("grant_type", "refresh_token");
            form.add("refresh_token", account.getRefreshToken());
            // The new tokens are saved under the account's own owner and service, and the access
            // token is taken from the updated record rather than from the passed-in account.
            return save(account.getOwner().getId(), account.getServiceId(), requestTokens(form, Type.REFRESH_FAILED)).getAccessToken();
        }
        return account.getAccessToken();
    }

    /**
     * Points back at this application's confirm endpoint and carries the service id, so the
     * callback knows which account the code belongs to. This needs a current servlet request.
     */
    protected String redirectUri(String serviceId) {
        return ServletUriComponentsBuilder.fromCurrentContextPath().path("/rest/integration/sso/confirm-auth-request").queryParam("serviceId", serviceId)
                .toUriString();
    }

    /**
     * @param refusal the type of the exception when the server refuses the grant
     */
    protected JsonNode requestTokens(MultiValueMap<String, String> form, Type refusal) throws AlfrescoConnectorException {
        // Adds the client credentials to the form the caller passed in, so that form is changed as
        // a side effect.
        form.add("client_id", env.getProperty("integration.sso.client-id"));
        form.add("client_secret", env.getProperty("integration.sso.client-secret"));
        try {
            return restTemplate.postForObject(env.getProperty("integration.sso.url") + "/token", form, JsonNode.class);
        } catch (HttpClientErrorException e) {
            // HttpClientErrorException covers only 4xx answers. It must be caught before its
            // parent RestClientException, which here stands for 5xx answers and connection
            // failures.
            throw new AlfrescoConnectorException(refusal, "The sign-in server refused the grant: " + e.getResponseBodyAsString());
        } catch (RestClientException e) {
            throw new AlfrescoConnectorException(Type.GENERAL_ERROR, "The sign-in server could not be reached: " + e.getMessage());
        }
    }

    protected UserAccount save(Long ownerId, String serviceId, JsonNode tokens) {
        // A missing refresh_token is stored as null, and a missing expires_in counts as 3600
        // seconds. For example, expires_in 1800 gives an expiry of now + 1,800,000 ms.
        return userAccountService.saveTokens(ownerId, serviceId, tokens.path("access_token").asText(), tokens.path("refresh_token").asText(null),
                new Date(System.currentTimeMillis() + tokens.path("expires_in").asLong(3600) * 1000));
    }
}
