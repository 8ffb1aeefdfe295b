/*
 * View of a content repository endpoint, optionally paired with the current user's accounts on it.
 * It can be built from an AlfrescoEndpoint or left empty and filled through its setters.
 */
package com.welvaren.service.runtime.integration.dto;

import com.welvaren.domain.integration.AlfrescoEndpoint;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * A content repository, with the current user's account on it when asked for.
 */
public class AlfrescoEndpointRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String repositoryUrl;
    protected String shareUrl;
    protected Long tenantId;
    protected List<AccountRepresentation> accounts;

    /**
     * Leaves every field null. Only name, repository URL, share URL and tenant id can be set
     * afterwards, because id and accounts have no setters.
     */
    public AlfrescoEndpointRepresentation() {
    }

    public AlfrescoEndpointRepresentation(AlfrescoEndpoint endpoint, List<AccountRepresentation> accounts) {
        this.id = endpoint.getId();
        this.name = endpoint.getName();
        this.repositoryUrl = endpoint.getRepositoryUrl();
        this.shareUrl = endpoint.getShareUrl();
        this.tenantId = endpoint.getTenantId();
        // The list is stored by reference, so changes the caller makes to it afterwards show
        // through getAccounts. It may be null when the accounts were not asked for.
        this.accounts = accounts;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public List<AccountRepresentation> getAccounts() {
        return accounts;
    }
}
