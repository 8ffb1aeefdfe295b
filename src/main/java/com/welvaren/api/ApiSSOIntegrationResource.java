/*
 * Manages each user's single sign-on link to the configured content repositories. The confirm-auth
 * endpoint is the page the sign-in popup returns to. With a code, it stores an access token for
 * the service and writes a tiny HTML page that calls back into the opener window. Without a code,
 * it sends the provider's error to the opener instead. The account endpoints read or delete the
 * current user's stored account for a repository, after turning the repository id into a service
 * id. Each public endpoint first checks that the SSO module is enabled and throws
 * NotPermittedException if it is not.
 */
package com.welvaren.api;

import com.welvaren.alfrescoconnector.exception.AlfrescoConnectorException;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.domain.integration.AlfrescoEndpoint;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.rest.runtime.integration.SSOUserAccountCredentialsRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.AlfrescoEndpointService;
import com.welvaren.service.api.UserAccountService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.alfresco.SSOApiService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.TaskService;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/enterprise/integration/sso")
@Tag(name = "integration-sso" , description = "Manage SSO integration")
public class ApiSSOIntegrationResource {

	/**
	 * This page is written after a token is stored successfully. Its only script calls
	 * contentAccountAuthConfirmed on the window that opened the popup.
	 */
	protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthConfirmed();</script></head></html>";
	/**
	 * This is the template for the failure page. Slot %1$s takes the error type or code and slot
	 * %2$s the message, each inside single quotes. For example, 'access_denied' and 'No' give
	 * contentAccountAuthFailed('access_denied','No').
	 */
	protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthFailed('%1$s','%2$s');</script></head></html>";

	@Autowired
	protected SSOApiService ssoApiService;

	@Autowired
	protected SimpleContentTypeMapper simpleTypeMapper;

	@Autowired
	protected UserAccountService userAccountService;

	@Autowired
	protected AlfrescoEndpointService alfrescoEndpointService;
	
	@Autowired
	protected TaskService taskService;

	@RequestMapping(value = "/confirm-auth-request", method = RequestMethod.GET, produces = "text/html")
	@ResponseStatus(value = HttpStatus.OK)
	@Timed
	@Operation(summary = "SSO Authorization", description = "Returns SSO OAuth HTML Page")
	@ApiResponses(value = { @ApiResponse(responseCode = "400", description = "Error while calling SSO"),
			@ApiResponse(responseCode = "403", description = "SSO module is not enabled"),
			@ApiResponse(responseCode = "409", description = "No credentials stored to access sso or credentials are invalid or expired") })
	public void confirmAuthorisation(@RequestParam("serviceId") String serviceId,
			@RequestParam(value = "session_state", required = false) String sessionState, @RequestParam(value = "code", required = false) String code, HttpServletRequest request,
			HttpServletResponse response) {

		// The Boolean is unboxed in the if, so a null result from the service would throw a
		// NullPointerException.
		if (ssoApiService.isEnabled()) {
			// A code means the provider accepted the sign-in. Without one, control goes to the
			// error branch, which reads the error and error_description parameters instead.
			if (code != null) {
				try {
					// If storing the token throws AlfrescoConnectorException, the success page is
					// never written and the catch below writes the failure page instead.
					ssoApiService.storeAccessToken(serviceId, code);
					response.setContentType("text/html");
					try {
						IOUtils.write(CLOSE_POPUP_JS, response.getOutputStream());

					} catch (IOException e) {
						// A failed write becomes InternalServerErrorException. The outer catch
						// does not handle it, since that catch takes only
						// AlfrescoConnectorException.
						throw new InternalServerErrorException("Error while returning confirmation html after auth request");
					}
				} catch (AlfrescoConnectorException e) {
					try {
						// The connector exception's type name and message fill the two slots.
						// Escaping stops a quote or backslash in them from ending the JavaScript
						// string literal early.
						IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS, StringEscapeUtils.escapeEcmaScript(e.getType().toString()),
								StringEscapeUtils.escapeEcmaScript(e.getMessage())),
								response.getOutputStream());

					} catch (IOException e1) {
						throw new InternalServerErrorException("Error while returning confirmation html after auth request");
					}
				}
			} else {
				// defaultString turns a missing parameter into an empty string, so the page
				// receives '' instead of the text null that String.format would print.
				String errorCode = StringUtils.defaultString(request.getParameter("error"));
				String  errorDescription = StringUtils.defaultString(request.getParameter("error_description"));

				response.setContentType("text/html");
				try {
					// Values come from the request and end up inside a JavaScript string literal
					IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS ,StringEscapeUtils.escapeEcmaScript(errorCode),
							StringEscapeUtils.escapeEcmaScript(errorDescription)),
							response.getOutputStream());

				} catch (IOException e) {
					throw new InternalServerErrorException("Error while returning confirmation html after auth request");
				}
			}
		} else {
			throw new NotPermittedException("SSO module is not enabled.");
		}
	}


	@Timed
	@RequestMapping(value = "/{repositoryId}/account", method = RequestMethod.GET)
	@Operation(summary = "Get account information")
	@ApiResponse(responseCode = "403", description = "SSO module is not enabled")
	public SSOUserAccountCredentialsRepresentation getRepositoryAccount(@PathVariable Long repositoryId) {
		if (ssoApiService.isEnabled()) {
			// The current user is read once here and reused for the tenant check and as the owner
			// id in the account lookup.
			User currentUserObject = SecurityUtils.getCurrentUserObject();
			checkTenantReadPermissions(currentUserObject.getTenantId());
			// Resolves the repository id to the service id that stored user accounts are keyed by
			// in the lookup below.
			String serviceId = getServiceId(repositoryId);
			
			UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId(serviceId,
					currentUserObject.getId());
			SSOUserAccountCredentialsRepresentation userAccountCredentialsRepresentation = new SSOUserAccountCredentialsRepresentation();
			userAccountCredentialsRepresentation.setName(getRepositoryName(repositoryId));
			// The name, authentication URL and repository id are filled whether or not an account
			// exists. A user without a stored account therefore still gets the sign-in URL.
			String authenticationURL = ssoApiService.getAuthenticationUrl(serviceId);
			userAccountCredentialsRepresentation.setAuthenticationURL(authenticationURL);
			userAccountCredentialsRepresentation.setRepositoryId(repositoryId);
			// With no stored account, the owner email and expiry date stay unset on the response.
			// With one, both are copied from the account and its owner.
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
	@Operation(summary = "Delete account information")
	@ApiResponses(value = { @ApiResponse(responseCode = "403", description = "SSO module is not enabled"),
			@ApiResponse(responseCode = "404", description = "No SSO account exists") })
	public void deleteRepositoryAccount(@PathVariable Long repositoryId) {
		if (ssoApiService.isEnabled()) {
			// The owner id is the current user's, so only that user's account for this repository
			// is matched and deleted.
			UserAccount userAccount = userAccountService.findByServiceIdAndOwnerId(getServiceId(repositoryId),
					SecurityUtils.getCurrentUserId());
			// A missing account is reported rather than ignored, so a second delete of the same
			// account throws NotFoundException.
			if (userAccount == null) {
				throw new NotFoundException("No account exists for this service");
			}
			userAccountService.deleteAccount(userAccount);
		} else {
			throw new NotPermittedException("SSO module is not enabled.");
		}

	}

	/**
	 * Turns a connector failure into a service exception according to its type. Missing stored
	 * credentials and a failed refresh both become ConflictingRequestException, each with its own
	 * message. Any other type becomes BadRequestException carrying the connector's message. The
	 * exception is returned, not thrown, so the caller decides whether to throw it.
	 */
	protected RuntimeException getValidException(AlfrescoConnectorException connectorException) {
		RuntimeException exception = null;
		switch (connectorException.getType()) {
		case NO_AUTH_FOR_USER:
			exception = new ConflictingRequestException("No credentials stored to access SSO");
			break;
		case REFRESH_FAILED:
			exception = new ConflictingRequestException("Credentials to access SSO are invalid or expired");
			break;
		default:
			exception = new BadRequestException("Error while calling SSO: " + connectorException.getMessage());
		}
		return exception;
	}

	/**
	 * Read access is granted when the current user's tenant id is non-null and equals the one
	 * asked for; otherwise the tenant-mgmt capability is needed. For example, a user in tenant 5
	 * asking for tenant 7 passes only with that capability, and a user with no tenant always needs
	 * it.
	 */
	protected void checkTenantReadPermissions(Long tenantId) {

		User user = SecurityUtils.getCurrentUserObject();
		boolean hasReadPermission = user.getTenantId() != null && (user.getTenantId().equals(tenantId));
		if (!hasReadPermission) {
			hasReadPermission = SecurityUtils.currentUserHasCapability("tenant-mgmt");
		}

		if (!hasReadPermission) {
			throw new NotPermittedException("You are not allowed to read repositories for tenant: " + tenantId);
		}
	}

	/**
	 * The service id comes from the endpoint service, given both the endpoint's id and its name,
	 * not from the raw repository id alone.
	 */
	String getServiceId(Long repositoryId) {
		AlfrescoEndpoint alfrescoEndpoint = alfrescoEndpointService.getById(repositoryId);
		return alfrescoEndpointService.getServiceIdForRepository(alfrescoEndpoint.getId(),
				alfrescoEndpoint.getName());
	}

	String getRepositoryName(Long repositoryId) {
		AlfrescoEndpoint alfrescoEndpoint = alfrescoEndpointService.getById(repositoryId);
		return alfrescoEndpoint.getName();
	}
}
