/*
 * Stores one version of a document template as a row of runtime_document_template: its name,
 * tenant id, a model id, MIME type, the content store id under which the file's bytes are kept, a
 * version number, and who created it and when.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A document template: a file uploaded for a tenant (or for all when the tenant is null), in versions.
 */
@Entity
@Table(name = "runtime_document_template")
public class DocumentTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private Long tenantId;
    private Long modelId;
    private String mimeType;
    /**
     * The file's bytes are not in this row; contentStoreId is the key for looking them up in the
     * content store.
     */
    private String contentStoreId;
    /**
     * A primitive int, so a newly built template has version 0 until setVersion is called; this
     * class never raises the number itself.
     */
    private int version;
    private Date created;
    /**
     * The creator is held as a user id number, not as a mapped User.
     */
    private Long createdBy;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentStoreId() {
        return contentStoreId;
    }

    public void setContentStoreId(String contentStoreId) {
        this.contentStoreId = contentStoreId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }
}
