package com.welvaren.service.runtime.integration.box;

import com.welvaren.boxconnector.domain.BoxFileList;
import com.welvaren.boxconnector.exception.BoxException;
import com.welvaren.boxconnector.exception.BoxException.ErrorType;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.service.api.UserAccountService;
import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxItem;
import com.box.sdk.BoxSearch;
import com.box.sdk.BoxSearchParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Box, through its SDK at the settings integration.box.*: a user authorises an account, whose
 * tokens are stored and renewed, and lists the files of a folder or a search with it.
 */
@Service
public class BoxService {

    /**
     * The service id under which Box accounts are stored and looked up.
     */
    public static final String SERVICE_ID = "box";

    @Autowired
    protected Environment env;

    @Autowired
    protected UserAccountService userAccountService;

    public Boolean isEnabled() {
        return env.getProperty("integration.box.enabled", Boolean.class, false);
    }

    /** Whether Box metadata is switched on and the user has authorised an account. */
    public Boolean isMetaDataEnabled(Long userId) {
        // Both settings must be true; either one missing counts as off, and then no account is
        // looked up.
        if (!isEnabled() || !env.getProperty("integration.box.metadata-enabled", Boolean.class, false)) {
            return false;
        }
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(SERVICE_ID, userId);
        // An account without an access token counts as not authorised.
        return account != null && account.getAccessToken() != null;
    }

    /** Where to send the user to authorise an account. */
    public String getAuthenticationUrl() {
        // encode() escapes the redirect URI as a single query value.
        return UriComponentsBuilder.fromHttpUrl(env.getProperty("integration.box.authorize-url")).queryParam("response_type", "code")
                .queryParam("client_id", env.getProperty("integration.box.client-id"))
                .queryParam("redirect_uri", ServletUriComponentsBuilder.fromCurrentContextPath().path("/rest/integration/box/confirm-auth-request").toUriString())
                .encode().toUriString();
    }

    /** Exchanges Box's code for tokens, stored as the user's account. */
    public void confirmAuthorization(Long userId, String code) throws BoxException {
        // The connection starts without tokens; authenticate fills them in from the code.
        BoxAPIConnection api = connection(null, null);
        try {
            api.authenticate(code);
        } catch (BoxAPIException e) {
            throw new BoxException(ErrorType.GENERAL_ERROR, "Box refused the authorization: " + e.getMessage());
        }
        // Saved only after Box accepted the code, so a refused code leaves the stored account as
        // it was.
        save(userId, api);
    }

    /**
     * @param filter text that the names hold, searched for everywhere; or null
     * @param parentId the folder to list, or null for the root
     */
    public BoxFileList getFiles(Long userId, String filter, String parentId) throws BoxException {
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(SERVICE_ID, userId);
        if (account == null || account.getAccessToken() == null) {
            throw new BoxException(ErrorType.NOT_AUTHENTICATED, "No Box account is authorised");
        }
        BoxAPIConnection api = connection(account.getAccessToken(), account.getRefreshToken());
        // Renewed here by hand because auto refresh is off. The new tokens are saved before the
        // listing, so they are kept even if the listing then fails.
        if (account.getExpiryDate().before(new Date())) {
            try {
                api.refresh();
            } catch (BoxAPIException e) {
                throw new BoxException(ErrorType.TOKEN_REFRESH_FAILED, "Box refused to renew the token: " + e.getMessage());
            }
            save(userId, api);
        }
        List<BoxItem.Info> items = new ArrayList<>();
        try {
            if (StringUtils.isNotEmpty(filter)) {
                // A search ignores parentId and returns at most the first 100 hits, from offset 0.
                new BoxSearch(api).searchRange(0, 100, new BoxSearchParameters(filter)).forEach(items::add);
            } else {
                // "0" is the id of Box's root folder. Only name, size and modified_at are fetched
                // for each item.
                new BoxFolder(api, parentId != null ? parentId : "0").getChildren("name", "size", "modified_at").forEach(items::add);
            }
        } catch (BoxAPIException e) {
            // A 401 means Box refuses the token itself, and it is reported with the same type as a
            // failed renewal.
            throw new BoxException(e.getResponseCode() == 401 ? ErrorType.TOKEN_REFRESH_FAILED : ErrorType.GENERAL_ERROR,
                    "Box answered " + e.getResponseCode() + ": " + e.getMessage());
        }
        return new BoxFileList(items);
    }

    /** A connection to the Box of the settings, which may be reached over plain HTTP too. */
    protected BoxAPIConnection connection(String accessToken, String refreshToken) {
        // Subclassed only to change the connection specs of its HTTP client.
        BoxAPIConnection api = new BoxAPIConnection(env.getProperty("integration.box.client-id"), env.getProperty("integration.box.client-secret"),
                accessToken, refreshToken) {
            @Override
            protected OkHttpClient.Builder modifyHttpClientBuilder(OkHttpClient.Builder builder) {
                return builder.connectionSpecs(List.of(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
            }
        };
        api.setBaseURL(env.getProperty("integration.box.base-url"));
        // With auto refresh off, tokens are renewed only in getFiles, which saves them. An
        // automatic renewal would not be stored here.
        api.setAutoRefresh(false);
        return api;
    }

    protected void save(Long userId, BoxAPIConnection api) {
        // getExpires() is in milliseconds, unlike the seconds that the other services convert. For
        // example, 3600000 gives an expiry one hour from now.
        userAccountService.saveTokens(userId, SERVICE_ID, api.getAccessToken(), api.getRefreshToken(), new Date(System.currentTimeMillis() + api.getExpires()));
    }
}
