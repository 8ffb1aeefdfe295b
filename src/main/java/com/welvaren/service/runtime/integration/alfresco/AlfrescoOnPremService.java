/*
 * Keeps repository endpoints per tenant and the current user's account on each, and reads listings
 * from a repository with that account. Changes to endpoints require that the user can manage the
 * endpoint's tenant, while reads require membership of the tenant or the tenant management
 * capability. Accounts are looked up by a service id built from the endpoint's id and name,
 * together with the current user's id. The listing methods share list, which builds the URL from
 * path segments, adds a bearer or basic authorisation header, maps each JSON item, and turns
 * client and connector errors into the service's own exceptions.
 */
package com.welvaren.service.runtime.integration.alfresco;

import com.fasterxml.jackson.databind.JsonNode;
import com.welvaren.alfrescoconnector.UserCredentials;
import com.welvaren.alfrescoconnector.exception.AlfrescoConnectorException;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.domain.integration.AlfrescoEndpoint;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.repository.idm.UserAccountRepository;
import com.welvaren.repository.integration.AlfrescoEndpointRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.AlfrescoEndpointService;
import com.welvaren.service.api.UserAccountService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.dto.AccountRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoContentRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoEndpointRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoSiteRepresenation;
import com.welvaren.service.runtime.integration.dto.UserAccountCredentialsRepresentation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Content repositories: the administrators of a tenant keep them, their users keep their own
 * accounts on them, and with an account the sites, folders and files of a repository are listed
 * through its HTTP API (GET sites, sites/{site}/content, folders/{folder}/content and
 * sites/{site}/folderpath/{path}/content below the repository URL), signed in with the account's
 * username and password or its SSO token.
 */
@Service
@Transactional
public class AlfrescoOnPremService {

    @Autowired
    protected AlfrescoEndpointRepository alfrescoEndpointRepository;

    @Autowired
    protected AlfrescoEndpointService alfrescoEndpointService;

    @Autowired
    protected UserAccountService userAccountService;

    @Autowired
    protected UserAccountRepository userAccountRepository;

    /**
     * Supplies the bearer token for accounts that hold an access token.
     */
    @Autowired
    protected SSOApiService ssoApiService;

    @Autowired
    protected SimpleContentTypeMapper simpleTypeMapper;

    /**
     * Created here rather than injected, so it carries the default RestTemplate settings.
     */
    protected RestTemplate restTemplate = new RestTemplate();

    /**
     * @param tenantId null for the current user's tenant
     */
    public ResultListDataRepresentation<AlfrescoEndpointRepresentation> getRepositories(Long tenantId, Boolean includeAccounts) {
        // A null tenant id falls back to the user's own tenant, so a plain member reads their own
        // tenant's repositories.
        Long readTenantId = tenantId != null ? tenantId : SecurityUtils.getCurrentUserObject().getTenantId();
        checkCanRead(readTenantId);
        // Accounts are attached only when includeAccounts is TRUE; null or false leaves them null.
        return new ResultListDataRepresentation<>(alfrescoEndpointRepository.findByTenantId(readTenantId).stream()
                .map(endpoint -> new AlfrescoEndpointRepresentation(endpoint, Boolean.TRUE.equals(includeAccounts) ? accounts(endpoint) : null))
                .collect(Collectors.toList()));
    }

    public AlfrescoEndpointRepresentation createRepository(AlfrescoEndpointRepresentation createRequest) {
        // A new repository has no tenant yet, so the only tenant handling is the one in save.
        return save(new AlfrescoEndpoint(), createRequest);
    }

    public AlfrescoEndpointRepresentation updateRepository(Long repositoryId, AlfrescoEndpointRepresentation updateRequest) {
        AlfrescoEndpoint endpoint = alfrescoEndpointService.getById(repositoryId);
        SecurityUtils.checkCurrentUserCanManageTenant(endpoint.getTenantId());
        return save(endpoint, updateRequest);
    }

    /** Deletes the repository and the accounts on it. */
    public void deleteRepository(Long repositoryId) {
        AlfrescoEndpoint endpoint = alfrescoEndpointService.getById(repositoryId);
        SecurityUtils.checkCurrentUserCanManageTenant(endpoint.getTenantId());
        // Accounts are found by the service id, which uses the endpoint's id and name, so they are
        // deleted while the endpoint still exists.
        userAccountRepository.deleteAll(userAccountRepository.findByServiceId(serviceId(endpoint)));
        alfrescoEndpointRepository.delete(endpoint);
    }

    public void createRepositoryAccount(Long repositoryId, UserAccountCredentialsRepresentation credentials) {
        // The account belongs to the current user, and the id goes through getVisibleRepository,
        // which also checks read access.
        userAccountService.createUserAccountWithCredentials(SecurityUtils.getCurrentUserObject(), serviceId(getVisibleRepository(repositoryId.toString())),
                new UserCredentials(credentials.getUsername(), credentials.getPassword()));
    }

    public void updateRepositoryAccount(Long repositoryId, UserAccountCredentialsRepresentation credentials) {
        userAccountService.updateCredentials(getAccount(repositoryId), new UserCredentials(credentials.getUsername(), credentials.getPassword()));
    }

    public void deleteRepositoryAccount(Long repositoryId) {
        userAccountService.deleteAccount(getAccount(repositoryId));
    }

    public ResultListDataRepresentation<AlfrescoSiteRepresenation> getAllSites(String repositoryId) {
        // A site missing id or title gets empty text, since path returns a missing node and asText
        // of that is empty.
        return list(repositoryId, site -> new AlfrescoSiteRepresenation(site.path("id").asText(), site.path("title").asText()), "sites");
    }

    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInSite(String repositoryId, String siteId) {
        return list(repositoryId, this::toContent, "sites", siteId, "content");
    }

    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolder(String repositoryId, String folderId) {
        return list(repositoryId, this::toContent, "folders", folderId, "content");
    }

    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolderByPath(String repositoryId, String siteId, String folderPath) {
        return list(repositoryId, this::toContent, "sites", siteId, "folderpath", folderPath, "content");
    }

    protected AlfrescoEndpointRepresentation save(AlfrescoEndpoint endpoint, AlfrescoEndpointRepresentation request) {
        // Name and repository URL must each have text; null, empty or whitespace-only values are
        // refused before anything changes.
        if (StringUtils.isAnyBlank(request.getName(), request.getRepositoryUrl())) {
            throw new BadRequestException("A repository needs a name and a repository URL");
        }
        // The tenant is set on every save, updates included, from what SecurityUtils allows for
        // the requested tenant.
        Long tenantId = SecurityUtils.getManageableTenantId(request.getTenantId());
        endpoint.setName(request.getName());
        endpoint.setRepositoryUrl(request.getRepositoryUrl());
        endpoint.setShareUrl(request.getShareUrl());
        endpoint.setTenantId(tenantId);
        // No accounts are attached to the result of a save.
        return new AlfrescoEndpointRepresentation(alfrescoEndpointRepository.save(endpoint), null);
    }

    protected List<AccountRepresentation> accounts(AlfrescoEndpoint endpoint) {
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(serviceId(endpoint), SecurityUtils.getCurrentUserId());
        // At most one account per user and repository is shown.
        return account == null ? List.of() : List.of(new AccountRepresentation(account));
    }

    /** Members of a tenant read its repositories, and so do those who manage every tenant. */
    protected void checkCanRead(Long tenantId) {
        User user = SecurityUtils.getCurrentUserObject();
        // A user outside the tenant passes only with the tenant management capability.
        if (!tenantId.equals(user.getTenantId()) && !SecurityUtils.currentUserHasCapability(SecurityUtils.CAPABILITY_TENANT_MGMT)) {
            throw new NotPermittedException("You are not allowed to read repositories for tenant: " + tenantId);
        }
    }

    protected AlfrescoEndpoint getVisibleRepository(String repositoryId) {
        // Only digit strings pass: 12 goes on, while 12a, -1 and an empty id are reported as not
        // found.
        if (!StringUtils.isNumeric(repositoryId)) {
            throw new NotFoundException("No repository found with id " + repositoryId);
        }
        AlfrescoEndpoint endpoint = alfrescoEndpointService.getById(Long.valueOf(repositoryId));
        checkCanRead(endpoint.getTenantId());
        return endpoint;
    }

    protected UserAccount getAccount(Long repositoryId) {
        // Reading the account also checks that the repository exists and is visible.
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(serviceId(getVisibleRepository(repositoryId.toString())),
                SecurityUtils.getCurrentUserId());
        if (account == null) {
            throw new NotFoundException("No account exists for this service");
        }
        return account;
    }

    protected String serviceId(AlfrescoEndpoint endpoint) {
        return alfrescoEndpointService.getServiceIdForRepository(endpoint.getId(), endpoint.getName());
    }

    protected AlfrescoContentRepresentation toContent(JsonNode item) {
        // asText(null) yields null for a missing field, so an absent modification time stays null
        // instead of failing to parse.
        String modifiedAt = item.path("modifiedAt").asText(null);
        // A present modifiedAt must be an ISO-8601 instant for Instant.parse; a missing folder
        // flag reads as false.
        return new AlfrescoContentRepresentation(item.path("id").asText(), item.path("name").asText(), item.path("folder").asBoolean(),
                item.path("mimeType").asText(null), modifiedAt == null ? null : Date.from(Instant.parse(modifiedAt)), simpleTypeMapper);
    }

    /**
     * Reads the list at the path below the repository's URL with the current user's account.
     */
    protected <T> ResultListDataRepresentation<T> list(String repositoryId, Function<JsonNode, T> mapping, String... path) {
        // Visibility and tenant access are checked before credentials or the network.
        AlfrescoEndpoint endpoint = getVisibleRepository(repositoryId);
        UserAccount account = userAccountService.findByServiceIdAndOwnerId(serviceId(endpoint), SecurityUtils.getCurrentUserId());
        if (account == null) {
            // The repository itself was found, so the absent credentials are reported as a
            // conflict rather than as not found.
            throw new ConflictingRequestException("No credentials stored to access the repository");
        }
        HttpHeaders headers = new HttpHeaders();
        try {
            // An account with an access token signs in with a bearer token from the SSO service,
            // which may throw the connector exception caught below; otherwise username and
            // password go as basic authentication.
            if (account.getAccessToken() != null) {
                headers.setBearerAuth(ssoApiService.getAccessToken(account));
            } else {
                headers.setBasicAuth(account.getUsername(), account.getPassword());
            }
            // Each path part becomes one encoded segment appended to the repository URL: for a URL
            // ending in /api, the parts sites, s1, content give /api/sites/s1/content, and a
            // folder path Docs/Reports is sent as Docs%2FReports inside a single segment.
            JsonNode items = restTemplate.exchange(UriComponentsBuilder.fromHttpUrl(endpoint.getRepositoryUrl()).pathSegment(path).build().encode().toUri(),
                    HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody();
            List<T> result = new ArrayList<>();
            // The body is iterated item by item in its own order, each item mapped by the caller's
            // function.
            items.forEach(item -> result.add(mapping.apply(item)));
            return new ResultListDataRepresentation<>(result);
        } catch (AlfrescoConnectorException e) {
            // A failed token refresh is reported as a conflict, like rejected credentials below;
            // other connector failures are bad requests.
            throw e.getType() == AlfrescoConnectorException.Type.REFRESH_FAILED ? new ConflictingRequestException(e.getMessage())
                    : new BadRequestException(e.getMessage());
        } catch (HttpClientErrorException.Unauthorized e) {
            // A 401 from the repository means the stored credentials were rejected, and it is
            // reported as a conflict.
            throw new ConflictingRequestException("Credentials to access the repository are invalid or expired");
        } catch (HttpClientErrorException.NotFound e) {
            // The message names the requested path, such as sites/s1/content.
            throw new NotFoundException("The repository holds no " + String.join("/", path));
        } catch (RestClientException e) {
            // Any other client failure, including server errors and unreachable hosts, becomes a
            // bad request; this catch stays last because the two HTTP catches above handle its
            // subclasses.
            throw new BadRequestException("Error while calling the repository: " + e.getMessage());
        }
    }
}
