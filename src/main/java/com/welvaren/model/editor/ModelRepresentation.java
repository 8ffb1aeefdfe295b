/*
 * Carries a model's metadata to and from the REST API, without the editor JSON. The copying
 * constructor reads every field except permission from an AbstractModel, and sets latestVersion
 * from the model's runtime class: a Model counts as the latest version, any other AbstractModel
 * subclass as a historic one. Subclasses such as AppDefinitionRepresentation reuse that
 * constructor and add their own fields.
 */
package com.welvaren.model.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * A model or one of its historic versions, without its editor JSON.
 */
public class ModelRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String key;
    protected String description;
    protected Integer modelType;
    /**
     * Primitive int, so an unset version reads as 0, while the boxed modelType above stays null.
     */
    protected int version;
    protected String comment;
    protected Date created;
    protected Long createdBy;
    protected Date lastUpdated;
    protected Long lastUpdatedBy;
    protected Long tenantId;
    protected Long referenceId;
    /**
     * Not read from the model; the copying constructor derives it, and the setter can override it.
     */
    protected boolean latestVersion;
    /**
     * The copying constructor never sets this, so it stays null until a caller sets it.
     */
    protected String permission;

    /**
     * Leaves every field at its default: null, 0 for version and false for latestVersion.
     */
    public ModelRepresentation() {
    }

    /**
     * A null model throws NullPointerException on the first getter call.
     */
    public ModelRepresentation(AbstractModel model) {
        this.id = model.getId();
        this.name = model.getName();
        this.key = model.getKey();
        this.description = model.getDescription();
        this.modelType = model.getModelType();
        this.version = model.getVersion();
        this.comment = model.getComment();
        this.created = model.getCreated();
        this.createdBy = model.getCreatedBy();
        this.lastUpdated = model.getLastUpdated();
        this.lastUpdatedBy = model.getLastUpdatedBy();
        this.tenantId = model.getTenantId();
        this.referenceId = model.getReferenceId();
        // instanceof tests the runtime class. For example, passing a Model gives true, passing any
        // other AbstractModel subclass gives false, and a subclass of Model would also give true.
        this.latestVersion = model instanceof Model;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getModelType() {
        return modelType;
    }

    public void setModelType(Integer modelType) {
        this.modelType = modelType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Long getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(Long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public boolean isLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(boolean latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
