package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * Changes to whom a stencil set is shared with: new entries, new permissions of entries (by id), entries to remove.
 */
public class ShareInfoUpdateRepresentation extends AbstractRepresentation {

    /**
     * Each list is null, not empty, when the body leaves it out.
     */
    protected List<StencilSetShareInfoRepresentation> added;
    protected List<StencilSetShareInfoRepresentation> updated;
    /**
     * Ids of the entries to remove, not whole share info entries.
     */
    protected List<Long> removed;

    public List<StencilSetShareInfoRepresentation> getAdded() {
        return added;
    }

    public void setAdded(List<StencilSetShareInfoRepresentation> added) {
        this.added = added;
    }

    public List<StencilSetShareInfoRepresentation> getUpdated() {
        return updated;
    }

    public void setUpdated(List<StencilSetShareInfoRepresentation> updated) {
        this.updated = updated;
    }

    public List<Long> getRemoved() {
        return removed;
    }

    public void setRemoved(List<Long> removed) {
        this.removed = removed;
    }
}
