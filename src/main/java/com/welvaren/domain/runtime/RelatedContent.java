/*
 * Maps one piece of task or process content as a row of runtime_related_content. A row may point
 * at bytes in the content store through contentStoreId, or, with link set, at an outside file
 * through source, sourceId and linkUrl; taskId, processInstanceId and field place it. Lock fields
 * and checkout fields form two independent groups, and this class fills none of them itself, so
 * callers must keep each group's flag, date and owner in step.
 */
package com.welvaren.domain.runtime;

import com.welvaren.domain.idm.User;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Content of a task or process instance: uploaded bytes in the content storage, or a link to a file
 * of an outside source. Field content belongs to a form field; temporary content to no task or process
 * yet. An office client locks and checks it out.
 */
@Entity
@Table(name = "runtime_related_content")
public class RelatedContent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String mimeType;
    /**
     * source names where outside content comes from and sourceId identifies the file there; both
     * are plain strings with no checks.
     */
    private String source;
    private String sourceId;
    /**
     * A primitive boolean that defaults to false, so new content counts as stored bytes rather
     * than a link until setLink(true).
     */
    private boolean link;
    private String linkUrl;
    private Date created;

    /**
     * Each of the four User references is many-to-one, which JPA fetches eagerly by default, so
     * loading one row can also load up to four users.
     */
    @ManyToOne
    private User createdBy;
    private Date lastModified;

    @ManyToOne
    private User lastModifiedBy;
    private String taskId;
    private String processInstanceId;
    /**
     * Names the form field the content belongs to; it is a plain string and may be left null.
     */
    private String field;
    /**
     * A primitive flag, false by default, changed only through setRelatedContent.
     */
    private boolean relatedContent;
    private String contentStoreId;
    /**
     * A free-form label; nothing here derives it from, or checks it against, a version in the
     * content store.
     */
    private String versionLabel;
    /**
     * Clearing locked does not clear lockDate, lockExpiration or lockOwner; callers must reset
     * them as well, or a stale owner stays on the row.
     */
    private boolean locked;
    private Date lockDate;
    /**
     * Nothing here compares lockExpiration with the current time, so a lock past its expiration
     * still reads as locked until a caller clears the flag.
     */
    private Date lockExpiration;

    @ManyToOne
    private User lockOwner;
    private boolean checkedOut;
    /**
     * checkedOutToLocal and checkedOut are separate flags; setting one does not set the other.
     */
    private boolean checkedOutToLocal;
    private Date checkoutDate;

    @ManyToOne
    private User checkoutOwner;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public User getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(User lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public boolean isRelatedContent() {
        return relatedContent;
    }

    public void setRelatedContent(boolean relatedContent) {
        this.relatedContent = relatedContent;
    }

    public String getContentStoreId() {
        return contentStoreId;
    }

    public void setContentStoreId(String contentStoreId) {
        this.contentStoreId = contentStoreId;
    }

    public String getVersionLabel() {
        return versionLabel;
    }

    public void setVersionLabel(String versionLabel) {
        this.versionLabel = versionLabel;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Date getLockDate() {
        return lockDate;
    }

    public void setLockDate(Date lockDate) {
        this.lockDate = lockDate;
    }

    public Date getLockExpiration() {
        return lockExpiration;
    }

    public void setLockExpiration(Date lockExpiration) {
        this.lockExpiration = lockExpiration;
    }

    public User getLockOwner() {
        return lockOwner;
    }

    public void setLockOwner(User lockOwner) {
        this.lockOwner = lockOwner;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public void setCheckedOut(boolean checkedOut) {
        this.checkedOut = checkedOut;
    }

    public boolean isCheckedOutToLocal() {
        return checkedOutToLocal;
    }

    public void setCheckedOutToLocal(boolean checkedOutToLocal) {
        this.checkedOutToLocal = checkedOutToLocal;
    }

    public Date getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(Date checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public User getCheckoutOwner() {
        return checkoutOwner;
    }

    public void setCheckoutOwner(User checkoutOwner) {
        this.checkoutOwner = checkoutOwner;
    }
}
