/*
 * Exposes Alfresco on-premise repository management as JSON REST endpoints under /enterprise. Each
 * handler passes its bound parameters straight to the injected AlfrescoOnPremService and returns
 * that result unchanged. Repositories are listed under /profile/accounts/alfresco and are created,
 * updated and deleted under /integration/alfresco. The remaining endpoints browse a repository:
 * its sites, the content of a site, the content of a folder by id, or the content of a folder by
 * path. The controller holds no state beyond the service, so its calls need no particular order.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.service.runtime.integration.alfresco.AlfrescoOnPremService;
import com.welvaren.service.runtime.integration.dto.AlfrescoContentRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoEndpointRepresentation;
import com.welvaren.service.runtime.integration.dto.AlfrescoSiteRepresenation;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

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
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "integration-alfresco-onpremise", description = "Manage Alfresco on-premise repositories")
public class ApiAlfrescoOnPremResource {

    /**
     * Set by Spring field injection; every handler below depends on it.
     */
    @Autowired
    protected AlfrescoOnPremService alfrescoService;


    /**
     * Lists the configured repositories, optionally narrowed by tenant.
     */
    @RequestMapping(value = "/profile/accounts/alfresco", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List Alfresco repositories",
    		description = "A tenant administrator can configure one or more Alfresco repositories to use when working with content."
    		)
    public ResultListDataRepresentation<AlfrescoEndpointRepresentation> getRepositories(@RequestParam(required = false) Long tenantId,
                                                                               @RequestParam(required = false, defaultValue = "true") Boolean includeAccounts) {
        // tenantId is optional and reaches the service as null when omitted. includeAccounts is
        // true unless the caller sends false explicitly, for example ?includeAccounts=false.
        return alfrescoService.getRepositories(tenantId,includeAccounts);
    }


    @RequestMapping(value = "/integration/alfresco", method = RequestMethod.POST)
    @Timed
    @Operation(summary = "Create Alfresco repository")
    public AlfrescoEndpointRepresentation createRepository(@RequestBody AlfrescoEndpointRepresentation createRequest) {
        // The request body and the response share the AlfrescoEndpointRepresentation type; the
        // returned object is whatever the service produces.
        return alfrescoService.createRepository(createRequest);
    }


    @RequestMapping(value = "/integration/alfresco/{repositoryId}", method = RequestMethod.PUT)
    @Timed
    @Operation(summary = "Update Alfresco repository")
    public AlfrescoEndpointRepresentation updateRepository(@PathVariable Long repositoryId, @RequestBody AlfrescoEndpointRepresentation updateRequest) {
        // The repository is identified by the path id, and the body carries the new values; both
        // go to the service.
        return alfrescoService.updateRepository(repositoryId,updateRequest);
    }


    @RequestMapping(value = "/integration/alfresco/{repositoryId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    @Operation(summary = "Delete Alfresco repository")
    public void deleteRepository(@PathVariable Long repositoryId){
        alfrescoService.deleteRepository(repositoryId);
    }


    @RequestMapping(value = "/integration/alfresco/{repositoryId}/sites", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List Alfresco sites", description = "Returns ALL Sites")
    public ResultListDataRepresentation<AlfrescoSiteRepresenation> getAllSites(@PathVariable String repositoryId){
        // Lists every site of the repository in one result, with no paging parameters.
        return alfrescoService.getAllSites(repositoryId);
    }

    @RequestMapping(value = "/integration/alfresco/{repositoryId}/sites/{siteId}/content", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List files and folders inside a specific site")
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInSite(@PathVariable String repositoryId,
                                                                                       @PathVariable String siteId){
        // Starts from a site id, whereas the folder variant below starts from a folder id; both
        // return the same content result type.
        return alfrescoService.getContentInSite(repositoryId,siteId);
    }

    @RequestMapping(value = "/integration/alfresco/{repositoryId}/folders/{folderId}/content", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List files and folders inside a specific folder")
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolder(@PathVariable String repositoryId,
                                                                                         @PathVariable String folderId){
        return alfrescoService.getContentInFolder(repositoryId,folderId);
    }

    /**
     * The class-level prefix still applies, so this is served at
     * /enterprise/rest/integration/alfresco/..., and its produces value repeats the class default.
     */
    @RequestMapping(value = "/rest/integration/alfresco/{repositoryId}/sites/{siteId}/folderpath/{folderPath}/content", method = RequestMethod.GET, produces = "application/json")
    @Timed
    @Operation(summary = "List files and folders inside a specific folder identified by folder path")
    public ResultListDataRepresentation<AlfrescoContentRepresentation> getContentInFolderPath(@PathVariable String repositoryId,
                                                                                         @PathVariable String siteId,
                                                                                         @PathVariable String folderPath){
        // {folderPath} binds a single path segment, which is passed together with the site id to
        // the path-based lookup.
        return alfrescoService.getContentInFolderByPath(repositoryId,siteId,folderPath);
    }



}
