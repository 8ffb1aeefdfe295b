/*
 * Connects users to Google Drive with the Google API client, configured under
 * integration.google-drive.*. confirmAuthorization exchanges the code Google returns for tokens
 * and saves them as the user's account. getFiles loads that account, wraps its tokens in a
 * Credential, and runs a Drive files query for one folder or a name search. If the Credential
 * renewed the token along the way, getFiles saves the new token. Every token write goes through
 * save, which turns a lifetime in seconds into an absolute expiry date.
 */
package com.welvaren.service.runtime.integration.googledrive;

import com.welvaren.domain.idm.UserAccount;
import com.welvaren.service.api.UserAccountService;
import com.welvaren.service.runtime.integration.googledrive.GoogleDriveException.ErrorType;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Google Drive, through its API client at the settings integration.google-drive.*: a user's code
 * is exchanged for tokens, stored and renewed, and the files of a folder or a search are listed.
 */
@Service
public class GoogleDriveService {

    public static final String SERVICE_ID = "google-drive";

    /**
     * One HTTP transport shared by the token requests and the Drive calls of all users.
     */
    protected static final NetHttpTransport TRANSPORT = new NetHttpTransport();

    @Autowired
    protected Environment env;

    @Autowired
    protected UserAccountService userAccountService;

    public boolean isEnabled() {
        return env.getProperty("integration.google-drive.enabled", Boolean.class, false);
    }

    /** Exchanges Google's code for tokens, stored as the user's account. */
    public void confirmAuthorization(String userId, String code) throws GoogleDriveException {
        try {
            // The redirect URI must match the one used when Google was asked for the code, so it
            // is built from the same confirm path.
            TokenResponse tokens = new AuthorizationCodeTokenRequest(TRANSPORT, GsonFactory.getDefaultInstance(),
                    new GenericUrl(env.getProperty("integration.google-drive.token-url")), code)
                    .setRedirectUri(ServletUriComponentsBuilder.fromCurrentContextPath().path("/rest/integration/google-drive/confirm-auth-request").toUriString())
                    .setClientAuthentication(clientAuthentication()).execute();
            // getExpiresInSeconds may be null, and save then falls back to one hour.
            save(userId, tokens.getAccessToken(), tokens.getRefreshToken(), tokens.getExpiresInSeconds());
        } catch (IOException e) {
            // Any IOException, including Google's refusal of the code, becomes GENERAL_ERROR.
            throw new GoogleDriveException(ErrorType.GENERAL_ERROR, "Google Drive refused the authorization: " + e.getMessage());
        }
    }

    /**
     * @param filter text that the names hold; or null
     * @param parentId the folder to list, or null for the root
     * @param currentFolderOnly whether a search keeps to that folder
     */
    public FileList getFiles(String userId, String filter, String parentId, Boolean currentFolderOnly) throws GoogleDriveException {
        // The user id arrives as text. A non-numeric value throws NumberFormatException here,
        // before any call is made.
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(SERVICE_ID, Long.valueOf(userId));
        if (account == null || account.getAccessToken() == null) {
            throw new GoogleDriveException(ErrorType.NOT_AUTHENTICATED, "No Google Drive account is authorised");
        }
        // The Credential holds the token endpoint and the client credentials, so it can renew the
        // token itself during the Drive call. This relies on the account having an expiry date,
        // which save always sets.
        Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTransport(TRANSPORT)
                .setJsonFactory(GsonFactory.getDefaultInstance()).setTokenServerUrl(new GenericUrl(env.getProperty("integration.google-drive.token-url")))
                .setClientAuthentication(clientAuthentication()).build().setAccessToken(account.getAccessToken())
                .setRefreshToken(account.getRefreshToken()).setExpirationTimeMilliseconds(account.getExpiryDate().getTime());
        // Trashed files are always left out, and the clauses are later joined with " and ".
        List<String> query = new ArrayList<>(List.of("trashed = false"));
        if (StringUtils.isNotEmpty(filter)) {
            // Backslashes are doubled before quotes are escaped. In the other order, the backslash
            // added for each quote would be doubled too. For example, O'Brien becomes name
            // contains 'O\'Brien'.
            query.add("name contains '" + filter.replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
        // The folder clause is added unless a search covers everything. With filter "report", no
        // parentId and currentFolderOnly false, the whole drive is searched. With
        // currentFolderOnly true, the search stays in root.
        if (parentId != null || StringUtils.isEmpty(filter) || Boolean.TRUE.equals(currentFolderOnly)) {
            query.add("'" + (parentId != null ? parentId.replace("'", "\\'") : "root") + "' in parents");
        }
        try {
            // Only id, name, mimeType and modifiedTime are requested for each file, so any other
            // field of the returned files is left empty.
            FileList files = new Drive.Builder(TRANSPORT, GsonFactory.getDefaultInstance(), credential)
                    .setRootUrl(env.getProperty("integration.google-drive.root-url")).setApplicationName("enterprise-app").build().files().list()
                    .setQ(String.join(" and ", query)).setFields("files(id,name,mimeType,modifiedTime)").execute();
            // A different access token means the Credential renewed it during the call, so the new
            // tokens are saved. The refresh token the Credential reports is saved as well.
            if (!credential.getAccessToken().equals(account.getAccessToken())) {
                save(userId, credential.getAccessToken(), credential.getRefreshToken(), credential.getExpiresInSeconds());
            }
            return files;
        } catch (GoogleJsonResponseException e) {
            // A 401 from Drive means the token was refused and is reported as
            // TOKEN_REFRESH_FAILED. Any other status is GENERAL_ERROR.
            throw new GoogleDriveException(e.getStatusCode() == 401 ? ErrorType.TOKEN_REFRESH_FAILED : ErrorType.GENERAL_ERROR,
                    "Google Drive answered " + e.getStatusCode() + ": " + e.getStatusMessage());
        } catch (TokenResponseException e) {
            // Thrown when the Credential tried to renew the token and the token server refused. It
            // must be caught before IOException, which is its parent.
            throw new GoogleDriveException(ErrorType.TOKEN_REFRESH_FAILED, "Google Drive refused to renew the token: " + e.getMessage());
        } catch (IOException e) {
            throw new GoogleDriveException(ErrorType.GENERAL_ERROR, "Google Drive could not be reached: " + e.getMessage());
        }
    }

    protected ClientParametersAuthentication clientAuthentication() {
        return new ClientParametersAuthentication(env.getProperty("integration.google-drive.client-id"),
                env.getProperty("integration.google-drive.client-secret"));
    }

    protected void save(String userId, String accessToken, String refreshToken, Long expiresInSeconds) {
        // For example, expiresInSeconds 3599 gives now + 3,599,000 ms, while null gives now +
        // 3,600,000 ms.
        userAccountService.saveTokens(Long.valueOf(userId), SERVICE_ID, accessToken, refreshToken,
                new Date(System.currentTimeMillis() + (expiresInSeconds != null ? expiresInSeconds : 3600) * 1000));
    }
}
