/*
 * Exposes configuration and browsing of external content repositories over HTTP. Repository
 * records are created, updated and deleted by numeric id. Account credentials are managed under
 * each repository's /account path, which carries no account id. Sites and folder contents are read
 * through the same repository id. Every handler passes its path, query and body values straight to
 * the injected service and returns that service's result, so all validation and remote calls
 * happen there.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.service.runtime.integration.alfresco.AlfrescoOnPremService;
import com.welvaren.service.runtime.integration.dto.AlfrescoContentRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoEndpointRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoSiteRepresenation;
import com.welvaren.service.runtime.integration.dto.UserAccountCredentialsRepresentation;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * API for managing the Alfresco repositories config and
 * querying sites and folders
 *
 */
@RestController
public class AlfrescoOnPremResource
{

    /**
     * The service that every handler delegates to; the controller keeps no state of its own.
     */
    @Autowired
    protected AlfrescoOnPremService alfrescoService;

    /**
     * Get available Alfresco integration repositories
     *
     * @param tenantId (optional) - id of tenant to list accounts for
     * @param includeAccounts (optional) - whether to return repository accounts
     */
    @RequestMapping(value = "/rest/integration/alfresco", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AlfrescoEndpointRepresentation> getRepositories(@RequestParam(required = false) Long tenantId,
            @RequestParam(required = false) Boolean includeAccounts)
    {

        // Both query parameters are optional and arrive as null when left out; the service chooses
        // what to do in that case.
        return alfrescoService.getRepositories(tenantId, includeAccounts);

    }

    /**
     * Create a new integration to an Alfresco repository
     */
    @RequestMapping(value = "/rest/integration/alfresco", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public AlfrescoEndpointRepresentation createRepository(@RequestBody AlfrescoEndpointRepresentation createRequest)
    {

        // Returns the service's representation of the new repository; its id is the value the
        // {repositoryId} paths below expect.
        return alfrescoService.createRepository(createRequest);
    }

    /**
     * Update an existing Alfresco repository integration
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}", method = RequestMethod.PUT, produces = "application/json")
    @Timed
    public AlfrescoEndpointRepresentation updateRepository(@PathVariable Long repositoryId, @RequestBody AlfrescoEndpointRepresentation updateRequest)
    {

        // The record to change is named by the path id, which is passed separately from the body.
        return alfrescoService.updateRepository(repositoryId, updateRequest);

    }

    /**
     * Delete an Alfresco repository integration
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteRepository(@PathVariable Long repositoryId)
    {

        // Replies 200 with an empty body once the service returns.
        alfrescoService.deleteRepository(repositoryId);

    }

    /**
     * Create an Alfresco repository account
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/account", method = RequestMethod.POST, produces = "application/json")
    public void createRepositoryAccount(@PathVariable Long repositoryId, @RequestBody UserAccountCredentialsRepresentation credentials)
    {

        // The three /account mappings share one URL, and Spring picks between create, update and
        // delete by HTTP method alone.
        alfrescoService.createRepositoryAccount(repositoryId, credentials);

    }

    /**
     * Update an Alfresco repository account
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/account", method = RequestMethod.PUT, produces = "application/json")
    public void updateRepositoryAccount(@PathVariable Long repositoryId, @RequestBody UserAccountCredentialsRepresentation credentials)
    {

        // Takes the same credentials body as account creation.
        alfrescoService.updateRepositoryAccount(repositoryId, credentials);

    }

    /**
     * Delete an Alfresco repository account
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/account", method = RequestMethod.DELETE, produces = "application/json")
    public void deleteRepositoryAccount(@PathVariable Long repositoryId)
    {

        // Needs only the repository id; the service decides which account under it is removed.
        alfrescoService.deleteRepositoryAccount(repositoryId);

    }

    /**
     * Get all sites in the given repository
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/sites", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AlfrescoSiteRepresenation> getAllSites(@PathVariable String repositoryId)
    {

        // Here and in the browsing handlers below, the repository id is bound as a String, while
        // the configuration handlers above bind it as a Long. Spring rejects a non-numeric id
        // before it reaches those handlers, but passes it through to the service here.
        return alfrescoService.getAllSites(repositoryId);

    }

    /**
     * Get contents for given site
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/sites/{siteId}/content", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInSite(@PathVariable String repositoryId, @PathVariable String siteId)
    {

        // The site id is passed through unchanged, and the service does the listing.
        return alfrescoService.getContentInSite(repositoryId, siteId);

    }

    /**
     * Get contents for folder by ID
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/folders/{folderId}/content", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolder(@PathVariable String repositoryId,
            @PathVariable String folderId)
    {

        // Finds a folder by its id without a site, unlike the path-based lookup below.
        return alfrescoService.getContentInFolder(repositoryId, folderId);

    }

    /**
     * Get contents for folder by path
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/sites/{siteId}/folderpath/{folderPath}/content", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolderPath(@PathVariable String repositoryId, @PathVariable String siteId,
            @PathVariable String folderPath)
    {

        // folderPath fills a single path segment, so a nested path containing '/' does not fit the
        // {folderPath} variable as written; the handler calls the service's by-path folder lookup.
        return alfrescoService.getContentInFolderByPath(repositoryId, siteId, folderPath);

    }

}
