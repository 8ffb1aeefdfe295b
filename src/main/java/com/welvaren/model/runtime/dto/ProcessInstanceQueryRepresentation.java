/*
 * Holds the criteria and paging of a process-instance search as a client sends it, with no logic
 * of its own. The process definition and app fields narrow the search. State and sort are kept as
 * the strings named in the description, and start, page and size place the result window.
 */
package com.welvaren.model.runtime.dto;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A query on process instances: state running, completed or all, sort created-desc or created-asc, a page from start.
 */
public class ProcessInstanceQueryRepresentation extends AbstractRepresentation {

    protected String processDefinitionId;
    protected Long appDefinitionId;
    /**
     * A plain string that the setter does not check against running, completed or all, so an
     * unknown value is stored as given.
     */
    protected String state;
    protected String sort;
    /**
     * Boxed like page and size, so a missing value is null and the reader of the query decides
     * what that means.
     */
    protected Integer start;
    protected Integer page;
    protected Integer size;

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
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
