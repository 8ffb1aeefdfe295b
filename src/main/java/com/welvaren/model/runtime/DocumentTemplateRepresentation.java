/*
 * Read-only view of a document template, copied field by field from a DocumentTemplate entity: its
 * id, name, tenant, model id, MIME type, version, creation time and creator id. It has no setters,
 * so the constructor fixes every field.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.DocumentTemplate;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class DocumentTemplateRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected Long tenantId;
    protected Long modelId;
    protected String mimeType;
    /**
     * A primitive int, unlike the boxed ids around it, so the version here is always a number and
     * never null.
     */
    protected int version;
    protected Date created;
    /**
     * The creator is kept as a bare user id, not as a nested user form.
     */
    protected Long createdBy;

    public DocumentTemplateRepresentation(DocumentTemplate template) {
        this.id = template.getId();
        this.name = template.getName();
        this.tenantId = template.getTenantId();
        this.modelId = template.getModelId();
        this.mimeType = template.getMimeType();
        this.version = template.getVersion();
        this.created = template.getCreated();
        this.createdBy = template.getCreatedBy();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getVersion() {
        return version;
    }

    public Date getCreated() {
        return created;
    }

    public Long getCreatedBy() {
        return createdBy;
    }
}
