/*
 * Exposes REST endpoints under /rest/integration/box that link the signed-in user's Box account,
 * list that user's Box files and manage the stored Box account record. Every endpoint except the
 * two status endpoints first checks boxService.isEnabled() and throws NotPermittedException when
 * the module is off. The authorization popup ends in confirmAuthorisation, which passes the
 * returned code to BoxService, signals the Box tasks and writes a small HTML page that calls back
 * into the opener window. Any BoxException from the service is turned into a REST exception by
 * getValidException. Account reads, updates and deletes are all keyed on the service id "box" and
 * the current user's id.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.alfrescoconnector.UserCredentials;
import com.welvaren.boxconnector.domain.BoxFileList;
import com.welvaren.boxconnector.exception.BoxException;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.rest.runtime.integration.dto.BoxContent;
import com.welvaren.rest.runtime.integration.dto.BoxUserAccountCredentialsRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.UserAccountService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.ContentIntegrationService;
import com.welvaren.service.runtime.integration.box.BoxService;
import com.welvaren.service.runtime.integration.dto.UserAccountCredentialsRepresentation;
import com.box.sdk.BoxItem;
import com.codahale.metrics.annotation.Timed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.encoder.Encode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/integration/box")
public class BoxIntegrationResource {

    /**
     * HTML written into the authorization popup on success. Its script calls
     * contentAccountAuthConfirmed on the window that opened the popup, so the opening page must
     * define that function.
     */
    protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>" +
                                            "opener.contentAccountAuthConfirmed();" +
                                            "</script></head></html>";

    /**
     * Format template with two positional slots: %1$s is the error code and %2$s the description.
     * Both sit inside single-quoted JavaScript string literals, so each value must be
     * JavaScript-encoded before formatting, or a quote inside it would end the literal early.
     */
    protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>" +
                                                    "opener.contentAccountAuthFailed('%1$s','%2$s');" +
                                                    "</script></head></html>";

    @Autowired
    protected BoxService boxService;

    @Autowired
    protected SimpleContentTypeMapper simpleTypeMapper;

    @Autowired
    protected UserAccountService userAccountService;

    @Autowired
    protected ContentIntegrationService contentIntegrationService;


    /**
     * Redirect target of the Box authorization popup. The method returns void and writes the page
     * straight to the response output stream, so the HTML is the whole response body.
     */
    @RequestMapping(value = "/confirm-auth-request", method = RequestMethod.GET, produces = "text/html")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void confirmAuthorisation(HttpServletRequest request, HttpServletResponse response) {
        if (boxService.isEnabled()) {
            // The provider sends a code only when authorization succeeded. A request without one
            // is treated as a failure, and the error parameters are read instead.
            String authorizationCode = request.getParameter("code");

            if (authorizationCode != null) {
                try {
                    Long currentUserId = SecurityUtils.getCurrentUserId();
                    // signalBoxTasks runs only after confirmAuthorization returns without a
                    // BoxException, so it never fires for a failed code exchange.
                    boxService.confirmAuthorization(currentUserId, authorizationCode);
                    contentIntegrationService.signalBoxTasks();
                    // The content type is set before writing because response headers cannot
                    // change once the output stream has been committed.
                    response.setContentType("text/html");
                    try {
                        IOUtils.write(CLOSE_POPUP_JS, response.getOutputStream());

                    } catch (IOException e) {
                        // A write failure becomes InternalServerErrorException. The IOException
                        // itself is not attached as the cause.
                        throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                    }
                } catch (BoxException exception) {
                    // getValidException only builds the mapped exception, so it must be thrown
                    // here.
                    throw getValidException(exception);
                }

            } else {
                // defaultString turns a missing parameter into "". For example, with neither error
                // parameter present, the page calls contentAccountAuthFailed('','').
                String errorCode = StringUtils.defaultString(request.getParameter("error"));
                String errorDescription = StringUtils.defaultString(request.getParameter("error_description"));
                response.setContentType("text/html");

                try {
                    // Encode.forJavaScript escapes quotes and other special characters, so the
                    // provider's values stay inside the quoted arguments of the script.
                    IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS, Encode.forJavaScript(errorCode),
                            Encode.forJavaScript(errorDescription)), response.getOutputStream());

                } catch (IOException e) {
                    throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                }
            }
        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }

    /**
     * Lists the current user's Box items. filter and parent are optional and reach BoxService as
     * null when absent.
     */
    @RequestMapping(value = "/files", method = RequestMethod.GET, produces = "application/json")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public ResultListDataRepresentation<BoxContent> getFiles(@RequestParam(value ="filter", required = false) String filter,
                                                                  @RequestParam(value = "parent", required = false) String parentId) {

        if (boxService.isEnabled()) {
            try {
                BoxFileList files = boxService.getFiles(SecurityUtils.getCurrentUserId(), filter, parentId);
                List<BoxContent> resultList = new ArrayList<>();
                // Each BoxItem.Info is wrapped in a BoxContent using the shared type mapper, so an
                // empty item list gives an empty result list.
                for (BoxItem.Info file : files.getItems()) {
                    resultList.add(new BoxContent(file, simpleTypeMapper));
                }
                return new ResultListDataRepresentation<>(resultList);
            } catch (BoxException exception) {
                throw getValidException(exception);
            }
        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }

    /**
     * Maps a BoxException to a REST exception. NOT_AUTHENTICATED (nothing stored) and
     * TOKEN_REFRESH_FAILED (stored credentials unusable) both become ConflictingRequestException.
     * Every other error type falls to the default branch and becomes BadRequestException carrying
     * Box's message. The result is returned rather than thrown, so callers write throw
     * getValidException(e).
     */
    protected RuntimeException getValidException(BoxException exception) {
        RuntimeException runtimeException = null;
        switch (exception.getErrorType()) {
            case NOT_AUTHENTICATED:
                runtimeException = new ConflictingRequestException("No credentials stored to access box");
                break;
            case TOKEN_REFRESH_FAILED:
                runtimeException = new ConflictingRequestException("Credentials to access box are invalid or expired");
                break;
            default:
                runtimeException = new BadRequestException("Error while calling box: " + exception.getMessage());
                break;
        }
        return runtimeException;
    }


    /**
     * The authentication URL is always filled in so the client can open the popup. Owner email and
     * expiry date are added only when a "box" account exists for the current user.
     */
    @Timed
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.GET, produces = "application/json")
    public BoxUserAccountCredentialsRepresentation getRepositoryAccount( @PathVariable Long userId) {
        if (boxService.isEnabled()) {
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());
            BoxUserAccountCredentialsRepresentation userAccountCredentialsRepresentation = new BoxUserAccountCredentialsRepresentation();
            String authenticationURL = boxService.getAuthenticationUrl();
            userAccountCredentialsRepresentation.setAuthenticationURL(authenticationURL);

            // A null account means the user has not connected Box yet, and those fields stay
            // unset.
            if (userAccount != null) {
                Date expiryDate = userAccount.getExpiryDate();
                User owner = userAccount.getOwner();
                userAccountCredentialsRepresentation.setOwnerEmail(owner.getEmail());
                userAccountCredentialsRepresentation.setExpireDate(expiryDate);
            }
            return userAccountCredentialsRepresentation;
        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }

    @Timed
    @RequestMapping(value = "/status", method = RequestMethod.GET, produces = "application/json")
    public Boolean getBoxPluginStatus() {
        // Answers without requiring the module to be enabled, so a client can ask before calling
        // the guarded endpoints.
        return boxService.isEnabled();
    }

    @Timed
    @RequestMapping(value = "/metadata-status", method = RequestMethod.GET, produces = "application/json")
    public Boolean getBoxMetaDataStatus() {
        // The metadata flag is evaluated per user by BoxService for the current user's id.
        return boxService.isMetaDataEnabled(SecurityUtils.getCurrentUserId());
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.POST, produces = "application/json")
    public void createRepositoryAccount(@PathVariable Long userId, @RequestBody UserAccountCredentialsRepresentation credentials) {
        if (boxService.isEnabled()) {
            // The submitted username and password are stored as a "box" account owned by the
            // current user object.
            UserCredentials userCredentials = new UserCredentials(credentials.getUsername(), credentials.getPassword());
            userAccountService.createUserAccountWithCredentials(SecurityUtils.getCurrentUserObject(), "box", userCredentials);

        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.PUT, produces = "application/json")
    public void updateRepositoryAccount(@PathVariable Long userId, @RequestBody UserAccountCredentialsRepresentation credentials) {
        if (boxService.isEnabled()) {
            // Updating requires an existing record. Without one the method throws
            // NotFoundException rather than creating an account.
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());
            if (userAccount == null) {
                throw new NotFoundException("No account exists for this service");
            }

            UserCredentials userCredentials = new UserCredentials(credentials.getUsername(), credentials.getPassword());
            userAccountService.updateCredentials(userAccount, userCredentials);

        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.DELETE, produces = "application/json")
    public void deleteRepositoryAccount(@PathVariable Long userId) {
        if (boxService.isEnabled()) {
            // Deletion uses the same "box" and current-user lookup as the read and update
            // endpoints, so all three act on the same record.
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());

            if (userAccount == null) {
                throw new NotFoundException("No account exists for this service");
            }
            userAccountService.deleteAccount(userAccount);
        } else {
            throw new NotPermittedException("BOX module is not enabled.");
        }
    }
}
