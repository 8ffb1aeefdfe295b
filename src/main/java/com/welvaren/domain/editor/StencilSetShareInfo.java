/*
 * Grants one user or one group access to one stencil set, each referred to by a plain id.
 */
package com.welvaren.domain.editor;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user or a group that may use a stencil set: read, or write as well.
 */
@Entity
@Table(name = "editor_stencil_set_share")
public class StencilSetShareInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long stencilSetId;
    /**
     * userId and groupId are separate columns, and nothing in this class requires exactly one of
     * them to be set, so code that reads a share has to check both for null.
     */
    private Long userId;
    private Long groupId;
    /**
     * Held as free text; this class does not restrict it to read or write.
     */
    private String permission;

    public Long getId() {
        return id;
    }

    public Long getStencilSetId() {
        return stencilSetId;
    }

    public void setStencilSetId(Long stencilSetId) {
        this.stencilSetId = stencilSetId;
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
