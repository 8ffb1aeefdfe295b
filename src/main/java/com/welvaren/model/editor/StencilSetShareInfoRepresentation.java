/*
 * Carries one share entry of a stencil set between the domain StencilSetShareInfo and the API. The
 * copy constructor takes its four values, and the no-argument constructor with setters lets a
 * request body be bound field by field.
 */
package com.welvaren.model.editor;

import com.welvaren.domain.editor.StencilSetShareInfo;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * A user or a group (by id) that may use a stencil set, with read or write permission.
 */
public class StencilSetShareInfoRepresentation extends AbstractRepresentation {

    protected Long id;
    protected Long userId;
    protected Long groupId;
    /**
     * Copied as the same string the domain holds, so any value passes through unchanged.
     */
    protected String permission;

    public StencilSetShareInfoRepresentation() {
    }

    /**
     * A null shareInfo throws NullPointerException at the first getter call.
     */
    public StencilSetShareInfoRepresentation(StencilSetShareInfo shareInfo) {
        this.id = shareInfo.getId();
        this.userId = shareInfo.getUserId();
        this.groupId = shareInfo.getGroupId();
        this.permission = shareInfo.getPermission();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
