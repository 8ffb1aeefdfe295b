/*
 * Holds the columns shared by the current model and its history rows. As a mapped superclass it
 * has no table of its own, so Model and ModelHistory each map these fields into their own table.
 * The key property is stored in modelKey. copyFrom copies one row's values into another row of
 * either kind.
 */
package com.welvaren.domain.editor;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

/**
 * What a model and each of its historic versions hold: its type, names, editor JSON and version.
 */
@MappedSuperclass
public abstract class AbstractModel {

    /**
     * Values of modelType; they are stored as numbers, so renumbering them would change the
     * meaning of saved rows.
     */
    public static final int MODEL_TYPE_BPMN = 0;
    public static final int MODEL_TYPE_KICKSTART = 1;
    public static final int MODEL_TYPE_FORM = 2;
    public static final int MODEL_TYPE_APP = 3;
    public static final int MODEL_TYPE_DECISION_TABLE = 4;
    public static final int MODEL_TYPE_DATA_MODEL = 5;
    /** A stencil set, whose key names the editor it is for. */
    public static final int MODEL_TYPE_STENCIL_SET = 6;

    /**
     * Generated by the database on insert, so it is null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String modelKey;
    private String description;
    private Integer modelType;
    /**
     * A primitive, so a new model starts at version 0, while modelType, an Integer, starts as
     * null.
     */
    private int version;
    private String comment;
    private Date created;
    private Long createdBy;
    private Date lastUpdated;
    private Long lastUpdatedBy;
    private Long tenantId;

    /** The model that this one belongs to, such as the process model of a form. */
    private Long referenceId;

    /**
     * Mapped as a large object so that the editor JSON is not bound by the length of an ordinary
     * string column.
     */
    @Lob
    private String modelEditorJson;

    /**
     * Copies everything but the id.
     */
    public void copyFrom(AbstractModel other) {
        // The id is left out so that the target keeps its own generated key. Every other field is
        // taken from the source, version and created stamps included, so the copy's version equals
        // the source's unless it is set afterwards.
        name = other.name;
        modelKey = other.modelKey;
        description = other.description;
        modelType = other.modelType;
        version = other.version;
        comment = other.comment;
        created = other.created;
        createdBy = other.createdBy;
        lastUpdated = other.lastUpdated;
        lastUpdatedBy = other.lastUpdatedBy;
        tenantId = other.tenantId;
        referenceId = other.referenceId;
        modelEditorJson = other.modelEditorJson;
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

    /**
     * The property is called key, but it is kept in the field and column modelKey.
     */
    public String getKey() {
        return modelKey;
    }

    public void setKey(String key) {
        this.modelKey = key;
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

    public String getModelEditorJson() {
        return modelEditorJson;
    }

    public void setModelEditorJson(String modelEditorJson) {
        this.modelEditorJson = modelEditorJson;
    }
}
