/*
 * Carries a task-list request from the client: the app to look in, either a stored filter id or an
 * inline query, and paging. Every field is an object type, so anything the client leaves out reads
 * back as null rather than zero.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.runtime.dto.TaskQueryRepresentation;

/**
 * A page of the tasks that a filter definition, or the stored filter named, finds.
 */
public class TaskFilterRequestRepresentation extends AbstractRepresentation {

    protected Long appDefinitionId;
    protected Long filterId;
    /**
     * The same type that UserTaskFilterRepresentation is parameterised with, so an inline filter
     * and a saved one share one shape.
     */
    protected TaskQueryRepresentation filter;
    protected Integer page;
    protected Integer size;

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public TaskQueryRepresentation getFilter() {
        return filter;
    }

    public void setFilter(TaskQueryRepresentation filter) {
        this.filter = filter;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
