/*
 * Carries a filter request on process instances as mutable properties. Every field is a wrapper or
 * String type, so an unset one reads as null. The class applies no defaults and checks no value
 * against the allowed states or sort orders.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A filter on process instances: state running, completed or all, a part of the name, created-desc or created-asc.
 */
public class ProcessInstanceFilterRequestRepresentation extends AbstractRepresentation {

    protected Long appDefinitionId;
    protected String processDefinitionId;
    /**
     * A plain String; a value outside the allowed states is stored unchanged.
     */
    protected String state;
    protected String name;
    protected String sort;
    /**
     * Paging is given as page and size, not as the start offset used by the historic queries; both
     * stay null until set.
     */
    protected Integer page;
    protected Integer size;

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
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
