/*
 * Holds the criteria and paging of a task search, and also serves as the stored body of a task
 * filter, with plain accessors and no logic. The narrowing fields are an app id, a process
 * instance or definition id, free text and a due-date window. Assignment, state and sort are the
 * strings named in the description. None of the defaults listed there is set here: every field
 * starts null, so defaulting happens wherever the query is read.
 */
package com.welvaren.model.runtime.dto;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * A query on tasks: assignment assignee, candidate or involved (the default); state open (the default), completed or all; sort created-desc (the default), created-asc, due-desc or due-asc; a page from start. Also the definition of a task filter.
 */
public class TaskQueryRepresentation extends AbstractRepresentation {

    protected Long appDefinitionId;
    protected String processInstanceId;
    protected String processDefinitionId;
    /**
     * Free search text, stored as given with no trimming or case change.
     */
    protected String text;
    protected String assignment;
    protected String state;
    /**
     * dueAfter and dueBefore share the Date objects passed in and handed out, so altering one
     * afterwards alters the query; either may be left null.
     */
    protected Date dueAfter;
    protected Date dueBefore;
    protected String sort;
    /**
     * start and page are independent boxed fields, and this class does not reconcile them when
     * both are set.
     */
    protected Integer start;
    protected Integer page;
    protected Integer size;

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getDueAfter() {
        return dueAfter;
    }

    public void setDueAfter(Date dueAfter) {
        this.dueAfter = dueAfter;
    }

    public Date getDueBefore() {
        return dueBefore;
    }

    public void setDueBefore(Date dueBefore) {
        this.dueBefore = dueBefore;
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
