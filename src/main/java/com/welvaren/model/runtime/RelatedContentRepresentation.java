/*
 * Maps a RelatedContent domain object into a client-facing form, or starts empty through the
 * no-argument constructor and is then filled by setters. The mapping constructor copies most
 * values across directly but derives two of them: createdBy is wrapped in a
 * LightUserRepresentation, and contentAvailable is computed from the content store id. simpleType
 * is not read from the domain object and must be passed in.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;

import java.util.Date;

/**
 * Content: uploaded bytes (contentAvailable) or a link to a file of an outside source (its source, sourceId and linkUrl).
 */
public class RelatedContentRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected Date created;
    protected LightUserRepresentation createdBy;
    protected boolean contentAvailable;
    protected boolean link;
    protected String source;
    protected String sourceId;
    protected String linkUrl;
    protected String mimeType;
    protected String simpleType;

    /**
     * Leaves every field at its default: null for references and false for both booleans.
     */
    public RelatedContentRepresentation() {
    }

    /**
     * A null content throws NullPointerException at the first getter call.
     */
    public RelatedContentRepresentation(RelatedContent content, String simpleType) {
        this.id = content.getId();
        this.name = content.getName();
        this.created = content.getCreated();
        // The null check keeps a missing creator from reaching the LightUserRepresentation
        // constructor; in that case the field stays null.
        this.createdBy = content.getCreatedBy() != null ? new LightUserRepresentation(content.getCreatedBy()) : null;
        // True exactly when a content store id is present; for example, an item with a null store
        // id gives false whatever its link and linkUrl values are.
        this.contentAvailable = content.getContentStoreId() != null;
        this.link = content.isLink();
        this.source = content.getSource();
        this.sourceId = content.getSourceId();
        this.linkUrl = content.getLinkUrl();
        this.mimeType = content.getMimeType();
        this.simpleType = simpleType;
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

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public LightUserRepresentation getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(LightUserRepresentation createdBy) {
        this.createdBy = createdBy;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSimpleType() {
        return simpleType;
    }

    public void setSimpleType(String simpleType) {
        this.simpleType = simpleType;
    }
}
