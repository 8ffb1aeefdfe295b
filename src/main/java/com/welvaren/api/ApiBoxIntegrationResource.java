/*
 * Connects users to Box under /enterprise/integration/box. It completes the OAuth redirect, lists
 * a user's Box files and folders, reports whether the module is enabled, and reads, creates,
 * updates and deletes the user's stored Box account. Every endpoint except /status first checks
 * boxService.isEnabled() and throws NotPermittedException when the module is off. The auth
 * callback and the file listing send any BoxException through getValidException, which turns Box
 * error types into request exceptions. Account endpoints act on the "box" account of the signed-in
 * user taken from SecurityUtils, and the auth callback answers with a small HTML page that calls
 * back into the window that opened it.
 */
package com.welvaren.api;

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
import com.welvaren.service.runtime.integration.box.BoxService;
import com.welvaren.service.runtime.integration.dto.UserAccountCredentialsRepresentation;
import com.box.sdk.BoxItem;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/integration/box")
@Tag(name = "integration-box", description = "Manage Box integration")
public class ApiBoxIntegrationResource {

	/**
	 * Page written after a successful authorisation; its script calls contentAccountAuthConfirmed
	 * on the opener window, the page that launched the popup.
	 */
	protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthConfirmed();</script></head></html>";
	
	/**
	 * Format template with two positional placeholders, %1$s for the error code and %2$s for its
	 * description, each sitting inside a single-quoted JavaScript string argument.
	 */
	protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthFailed('%1$s','%2$s');</script></head></html>";
	
	@Autowired
    protected BoxService boxService;

	@Autowired
	protected SimpleContentTypeMapper simpleTypeMapper;
	
	@Autowired
	protected UserAccountService userAccountService;
	
	/**
	 * Activiti task service, used only to complete pending Box Authorization tasks after a
	 * successful callback.
	 */
	@Autowired
	protected TaskService taskService;
	
	/**
	 * OAuth redirect target. A code parameter leads to confirmation; without one, the provider's
	 * error details are relayed. Both branches write an HTML page directly to the response instead
	 * of returning a body.
	 */
	@RequestMapping(value = "/confirm-auth-request",
            method = RequestMethod.GET,
            produces = { MediaType.TEXT_HTML_VALUE })
	@ResponseStatus(value = HttpStatus.OK)
	@Timed
	@Operation(summary = "Box Authorization", description = "Returns Box OAuth HTML Page")
	@ApiResponses(value = { @ApiResponse(responseCode = "400", description = "Error while calling Box"),
			@ApiResponse(responseCode = "403", description = "Box module is not enabled"),
			@ApiResponse(responseCode = "409", description = "No credentials stored to access box or credentials are invalid or expired")})
	public void confirmAuthorisation(HttpServletRequest request,HttpServletResponse response) {

        if (boxService.isEnabled()) {
			String authorizationCode = request.getParameter("code");
			
			if (authorizationCode != null) {
				try {
					// The authorisation code is confirmed for the signed-in user's id. A
					// BoxException raised here jumps to the outer catch and is mapped by
					// getValidException.
					Long currentUserId = SecurityUtils.getCurrentUserId();
				
					boxService.confirmAuthorization(currentUserId, authorizationCode);
					
					// Automatically complete all active tasks of the user and with "Box Authorization" task name
					try {
						// Tasks match on an assignee equal to the user id as text and on the exact
						// name Box Authorization. For example, user 42 completes every task
						// assigned to "42" with that name, in list order.
						TaskQuery query = taskService.createTaskQuery().taskAssignee(currentUserId.toString()).taskName("Box Authorization");
						List<Task> activeUserTasks = query.list();
					
						for (Task task : activeUserTasks) {
							taskService.complete(task.getId());
						}
					
					} catch (Exception e) {
						// Any failure while querying or completing is replaced by
						// InternalServerErrorException. It is not a BoxException, so it passes the
						// outer catch unchanged, and the popup page is then never written.
						throw new InternalServerErrorException("Error while automatically complete the BOX authorization tasks.");
					}
				
					// The content type is set before writing so the browser runs the script
					// instead of showing it as text.
					response.setContentType("text/html");
					
					try {
						IOUtils.write(CLOSE_POPUP_JS, response.getOutputStream());
					} catch (IOException e) {
						throw new InternalServerErrorException("Error while returning confirmation html after auth request");
					}
					
				} catch (BoxException boxException) {
					// Only BoxException is mapped here; other runtime exceptions, including the
					// InternalServerErrorExceptions above, propagate as thrown.
					throw getValidException(boxException);
				}
				
			} else {
			
				// Without a code the provider redirected back with error and error_description
				String errorCode = StringEscapeUtils.escapeEcmaScript(StringUtils.defaultString(request.getParameter("error")));
				// defaultString turns a missing parameter into an empty string, so the script
				// receives '' rather than the text null. escapeEcmaScript escapes quotes and
				// backslashes so each value stays inside its quoted argument. For example,
				// error=access_denied with no description yields
				// contentAccountAuthFailed('access_denied','').
				String errorDescription = StringEscapeUtils.escapeEcmaScript(StringUtils.defaultString(request.getParameter("error_description")));
				response.setContentType("text/html");
				try {
					IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS, errorCode, errorDescription), response.getOutputStream());
				} catch (IOException e) {
					throw new InternalServerErrorException("Error while returning confirmation html after auth request");
				}
			}
        } else {
            // When the module is disabled, the callback is rejected before any request parameter
            // is read.
            throw new NotPermittedException("Box module is not enabled.");
        }
	}


	/**
	 * filter and parent are both optional and reach the service as null when absent.
	 */
	@RequestMapping(value = "/files", method = RequestMethod.GET)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    @Operation(summary = "List file and folders")
    @ApiResponses(value = {@ApiResponse(responseCode = "400", description = "Error while calling Box"),
            @ApiResponse(responseCode = "403", description = "Box module is not enabled"),
            @ApiResponse(responseCode = "409", description = "No credentials stored to access box or credentials are invalid or expired")
    })
    public ResultListDataRepresentation<BoxContent> getFiles(@RequestParam(value = "filter", required = false) String filter,
                                                                    @RequestParam(value = "parent", required = false) String parentId) {
        if (boxService.isEnabled()) {
            try {
                BoxFileList files = boxService.getFiles(SecurityUtils.getCurrentUserId(), filter, parentId);
                List<BoxContent> resultList = new ArrayList<>();
                // Each Box item is wrapped with the shared content type mapper, so the result
                // holds one entry per item in the order the service returned them.
                for (BoxItem.Info file : files.getItems()) {
                    resultList.add(new BoxContent(file, simpleTypeMapper));
                }
                return new ResultListDataRepresentation<>(resultList);
            } catch (BoxException boxException) {
                throw getValidException(boxException);
            }
        } else {
            throw new NotPermittedException("Box module is not enabled.");
        }

    }

	/**
	 * Maps Box error types to request exceptions. Missing credentials and a failed token refresh
	 * become ConflictingRequestException, the cases the ApiResponses list as 409. Every other type
	 * becomes BadRequestException, listed as 400, carrying the Box message. The exception is
	 * returned rather than thrown, so callers write throw getValidException(e).
	 */
	protected RuntimeException getValidException(BoxException boxException) {
		RuntimeException exception = null;
		
		switch (boxException.getErrorType()) {
			case NOT_AUTHENTICATED:
				exception = new ConflictingRequestException("No credentials stored to access box");
				break;
	
			case TOKEN_REFRESH_FAILED:
				exception = new ConflictingRequestException("Credentials to access box are invalid or expired");
				break;
				
			default:
				exception = new BadRequestException("Error while calling box: " + boxException.getMessage());
				break;
		}
		
		return exception;
	}

	// ===========================================================================================
	//                              ---- CRUD operation for box account ---
	// ===========================================================================================

    @Timed
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.GET)
    @Operation(summary = "Get account information")
    @ApiResponses({
        @ApiResponse(responseCode = "403", description = "Box module is not enabled")
    })
    public BoxUserAccountCredentialsRepresentation getRepositoryAccount(@PathVariable Long userId) {
        // The account is looked up under service id "box" for the signed-in user's id taken from
        // SecurityUtils.
        if (boxService.isEnabled()) {
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());
            BoxUserAccountCredentialsRepresentation userAccountCredentialsRepresentation = new BoxUserAccountCredentialsRepresentation();
            // The authentication URL is set whether or not an account exists, so a user without a
            // stored account still gets the URL to start authorisation. Owner email and expiry
            // date are filled in only when an account is found and stay unset otherwise.
            String authenticationURL = boxService.getAuthenticationUrl();
            userAccountCredentialsRepresentation.setAuthenticationURL(authenticationURL);
            if (userAccount != null) {
                Date expiryDate = userAccount.getExpiryDate();
                User owner = userAccount.getOwner();
                userAccountCredentialsRepresentation.setOwnerEmail(owner.getEmail());
                userAccountCredentialsRepresentation.setExpireDate(expiryDate);
            }
            return userAccountCredentialsRepresentation;
        } else {
            throw new NotPermittedException("Box module is not enabled.");
        }
    }

    @Timed
    @RequestMapping(value = "/status", method = RequestMethod.GET)
    @Operation(summary = "Get status information")
    public Boolean getBoxPluginStatus() {
    	
    	// This handler has no enabled check, so it still answers when the module is off, returning
    	// false.
    	return boxService.isEnabled();
    }

    
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.POST)
    @Operation(summary = "Add Box account")
    @ApiResponses({
        @ApiResponse(responseCode = "403", description = "Box module is not enabled")
    })
    public void createRepositoryAccount(@PathVariable Long userId, @RequestBody
    		UserAccountCredentialsRepresentation credentials) {
        if (boxService.isEnabled()) {
            // The username and password from the body are wrapped into UserCredentials and stored
            // under service id "box" for the current user object. Whether an existing box account
            // is replaced is left to the user account service.
            UserCredentials userCredentials = new UserCredentials(credentials.getUsername(), credentials.getPassword());
            userAccountService.createUserAccountWithCredentials(SecurityUtils.getCurrentUserObject(),"box", userCredentials);
        } else {
            throw new NotPermittedException("Box module is not enabled.");
        }
    }


    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.PUT)
    @Operation(summary = "Update account information")
    @ApiResponses({
        @ApiResponse(responseCode = "403", description = "Box module is not enabled"),
        @ApiResponse(responseCode = "404", description = "No Box account exists")
    })
    public void updateRepositoryAccount(@PathVariable Long userId, @RequestBody
    		UserAccountCredentialsRepresentation credentials) {
        if (boxService.isEnabled()) {
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());
            // Update needs an existing box account for the signed-in user. Without one, it throws
            // NotFoundException, the 404 in the ApiResponses, before any credentials are built.
            if (userAccount == null) {
                throw new NotFoundException("No account exists for this service");
            }
            UserCredentials userCredentials = new UserCredentials(credentials.getUsername(), credentials.getPassword());
            userAccountService.updateCredentials(userAccount, userCredentials);
        } else {
        	throw new NotPermittedException("Box module is not enabled.");
        }
    }

    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/{userId}/account", method = RequestMethod.DELETE)
    @Operation(summary = "Delete account information")
    @ApiResponses({
        @ApiResponse(responseCode = "403", description = "Box module is not enabled"),
        @ApiResponse(responseCode = "404", description = "No Box account exists")
    })
    public void deleteRepositoryAccount(@PathVariable Long userId) {
        if (boxService.isEnabled()) {
            UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId("box", SecurityUtils.getCurrentUserId());
            // Same lookup and 404 rule as update; the account entity found for the signed-in user
            // is what gets deleted.
            if (userAccount == null) {
                throw new NotFoundException("No account exists for this service");
            }
            userAccountService.deleteAccount(userAccount);
        } else {
            throw new NotPermittedException("Box module is not enabled.");
        }
    }

}
