/*
 * Describes one content repository available to a tenant as a row of
 * integration_alfresco_endpoint: a name, the repository URL, a separate share URL and the tenant
 * id, with a database-generated key.
 */
package com.welvaren.domain.integration;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A content repository that users of a tenant reach with their own accounts, at the URL of its HTTP API.
 */
@Entity
@Table(name = "integration_alfresco_endpoint")
public class AlfrescoEndpoint {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    /**
     * Both URLs are plain strings; nothing in this class checks their format.
     */
    private String repositoryUrl;
    private String shareUrl;
    /**
     * The tenant is held by id, not as a mapped relation to Tenant.
     */
    private Long tenantId;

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
}
