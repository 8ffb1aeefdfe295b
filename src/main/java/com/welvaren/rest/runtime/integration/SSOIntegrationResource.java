/*
 * Lets the current user connect to SSO-protected repositories through an authorization popup, read
 * that connection's state for a repository, and delete it, all under /rest/integration/sso. Each
 * endpoint throws NotPermittedException when ssoApiService.isEnabled() is false. A repository id
 * is resolved to an AlfrescoEndpoint, and getServiceId derives the service id under which the
 * user's UserAccount is stored, so the read and delete endpoints look up the same record. The
 * callback returns its HTML as a @ResponseBody String and turns connector failures into the error
 * page instead of an exception.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.alfrescoconnector.exception.AlfrescoConnectorException;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.domain.integration.AlfrescoEndpoint;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.AlfrescoEndpointService;
import com.welvaren.service.api.UserAccountService;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.ContentIntegrationService;
import com.welvaren.service.runtime.integration.alfresco.SSOApiService;
import com.codahale.metrics.annotation.Timed;

import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/integration/sso")
public class SSOIntegrationResource {

    /**
     * Success page returned to the popup. Its script calls contentAccountAuthConfirmed on the
     * opener, which must define that function.
     */
    protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>" +
            "opener.contentAccountAuthConfirmed();" +
            "</script></head></html>";

    /**
     * Failure template. Both positional slots sit inside single-quoted JavaScript strings, so
     * callers encode the values first.
     */
    protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>" +
            "opener.contentAccountAuthFailed('%1$s','%2$s');" +
            "</script></head></html>";

    @Autowired
    protected SSOApiService ssoApiService;

    @Autowired
    protected SimpleContentTypeMapper simpleTypeMapper;

    @Autowired
    protected UserAccountService userAccountService;

    @Autowired
    protected AlfrescoEndpointService alfrescoEndpointService;

    @Autowired
    protected ContentIntegrationService contentIntegrationService;

    public static final Logger logger = LoggerFactory.getLogger(SSOIntegrationResource.class);


    /**
     * code and session_state are optional: a sign-in server that redirects back with an error
     * sends neither, and gets the error page.
     */
    @RequestMapping(value = "/confirm-auth-request", method = RequestMethod.GET, produces = "text/html; charset=utf-8")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @ResponseBody
    public String confirmAuthorisation(@RequestParam("serviceId") String serviceId, @RequestParam(value = "session_state", required = false) String sessionState,
                                       @RequestParam(value = "code", required = false) String code,
                                                      @RequestParam(value = "error", required = false) String error,
                                                      @RequestParam(value = "error_description", required = false) String errorDescription,
                                                      HttpServletResponse response) {
        // The module check comes before any parameter is used, so a disabled module refuses even a
        // valid code.
        if (ssoApiService.isEnabled()) {
            if (code != null) {
                try {
                    // The code is stored for the serviceId taken from the request, so the redirect
                    // URL decides which repository gets connected. The content tasks are signalled
                    // only after storing succeeds.
                    ssoApiService.storeAccessToken(serviceId, code);
                    contentIntegrationService.signalAlfrescoContentTasks(serviceId);
                    response.setContentType("text/html");
                    return CLOSE_POPUP_JS;

                } catch (AlfrescoConnectorException e) {
                    // A connector failure still answers with a page: the exception type and
                    // message fill the two error slots, and no exception reaches the caller.
                    return  String.format(CLOSE_POPUP_WITH_ERROR_JS, Encode.forJavaScript(e.getType().toString()),
                            Encode.forJavaScript(e.getMessage()));
                }

            } else {
                response.setContentType("text/html");
                // The error values from the sign-in server are JavaScript-encoded before being
                // placed into the quoted script arguments.
                return String.format(CLOSE_POPUP_WITH_ERROR_JS, Encode.forJavaScript(error), Encode.forJavaScript(errorDescription));
            }
        } else {
            throw new NotPermittedException("SSO module is not enabled.");
        }
    }

    @Timed
    @RequestMapping(value = "/{repositoryId}/account", method = RequestMethod.GET, produces = "application/json")
    public SSOUserAccountCredentialsRepresentation getRepositoryAccount( @PathVariable Long repositoryId) {
        if (ssoApiService.isEnabled()) {
            User currentUserObject = SecurityUtils.getCurrentUserObject();
            // The check is given the user's own tenant id, so it passes whenever that id is
            // non-null. A user whose tenant id is null needs the tenant-mgmt capability.
            checkTenantReadPermissions(currentUserObject.getTenantId());

            // getServiceId and getRepositoryName each call getById, so the endpoint is loaded
            // twice per request.
            String serviceId = getServiceId(repositoryId);
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId(serviceId, currentUserObject.getId());
            SSOUserAccountCredentialsRepresentation userAccountCredentialsRepresentation = new SSOUserAccountCredentialsRepresentation();
            userAccountCredentialsRepresentation.setName(getRepositoryName(repositoryId));
            String authenticationURL = ssoApiService.getAuthenticationUrl(serviceId);
            userAccountCredentialsRepresentation.setAuthenticationURL(authenticationURL);
            userAccountCredentialsRepresentation.setRepositoryId(repositoryId);

            // A null account means the user has not connected yet, and email and expiry stay
            // unset.
            if (userAccount != null) {
                Date expiryDate = userAccount.getExpiryDate();
                User owner = userAccount.getOwner();
                userAccountCredentialsRepresentation.setOwnerEmail(owner.getEmail());
                userAccountCredentialsRepresentation.setExpireDate(expiryDate);
            }
            return userAccountCredentialsRepresentation;
        } else {
            throw new NotPermittedException("SSO module is not enabled.");
        }
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{repositoryId}/account", method = RequestMethod.DELETE)
    public void deleteRepositoryAccount(@PathVariable Long repositoryId) {
        if (ssoApiService.isEnabled()) {
            // Uses the same service-id derivation as the read endpoint, so deletion removes
            // exactly the record the read endpoint reports.
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId(getServiceId(repositoryId), SecurityUtils.getCurrentUserId());

            if (userAccount == null) {
                throw new NotFoundException("No account exists for this service");
            }

            userAccountService.deleteAccount(userAccount);
        } else {
            throw new NotPermittedException("SSO module is not enabled.");
        }
    }

    /**
     * Read access is granted when the user's tenant equals tenantId, and otherwise only with the
     * tenant-mgmt capability. For example, a user in tenant 5 asking about tenant 7 without that
     * capability gets NotPermittedException.
     */
    protected void checkTenantReadPermissions(Long tenantId) {
        User user = SecurityUtils.getCurrentUserObject();

        // A null user tenant never matches, even when tenantId is null as well.
        boolean hasReadPermission = user.getTenantId() != null && user.getTenantId().equals(tenantId);
        if (!hasReadPermission) {
            // Otherwise fall back to the tenant management capability
            hasReadPermission = SecurityUtils.currentUserHasCapability("tenant-mgmt");
        }

        if (!hasReadPermission) {
            throw new NotPermittedException("You are not allowed to read repositories for tenant: " + tenantId);
        }
    }

    /**
     * The service id is computed by AlfrescoEndpointService from both the endpoint's id and its
     * name. Accounts are stored and found under this value.
     */
    String getServiceId(Long repositoryId) {
        AlfrescoEndpoint alfrescoEndpoint = alfrescoEndpointService.getById(repositoryId);
        return alfrescoEndpointService.getServiceIdForRepository(alfrescoEndpoint.getId(), alfrescoEndpoint.getName());
    }

    String getRepositoryName(Long repositoryId) {
        AlfrescoEndpoint alfrescoEndpoint = alfrescoEndpointService.getById(repositoryId);
        // The endpoint's name doubles as the display name in the account representation.
        return alfrescoEndpoint.getName();
    }
}
