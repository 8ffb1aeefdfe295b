/*
 * Holds query criteria for process instances as mutable bean properties, each set and read on its
 * own with no checks or defaults. Every field is a wrapper or String type, so any criterion not
 * set reads as null rather than as zero or false. Nothing in the class ties fields together: a
 * startedAfter later than startedBefore, or a negative start, is kept exactly as given.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * Criteria on process instances, running and ended; null criteria match all.
 */
public class HistoricProcessInstanceQueryRepresentation extends AbstractRepresentation {

    protected String processDefinitionId;
    protected String processDefinitionKey;
    protected String processBusinessKey;
    protected String involvedUser;
    /**
     * A Boolean rather than a boolean, so it has three states: TRUE, FALSE, or null when unset.
     */
    protected Boolean finished;
    /**
     * The four Date bounds are separate fields, and no order between an After bound and its
     * matching Before bound is enforced here.
     */
    protected Date startedAfter;
    protected Date startedBefore;
    protected Date finishedAfter;
    protected Date finishedBefore;
    /**
     * start and size are paging values kept as Integer, so unset paging reads as null, and
     * unboxing an unset one into an int throws NullPointerException.
     */
    protected Integer start;
    protected Integer size;
    /**
     * sort and order are free strings; no set of allowed values is checked here.
     */
    protected String sort;
    protected String order;

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public void setProcessDefinitionKey(String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public String getProcessBusinessKey() {
        return processBusinessKey;
    }

    public void setProcessBusinessKey(String processBusinessKey) {
        this.processBusinessKey = processBusinessKey;
    }

    public String getInvolvedUser() {
        return involvedUser;
    }

    public void setInvolvedUser(String involvedUser) {
        this.involvedUser = involvedUser;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Date getStartedAfter() {
        return startedAfter;
    }

    public void setStartedAfter(Date startedAfter) {
        this.startedAfter = startedAfter;
    }

    public Date getStartedBefore() {
        return startedBefore;
    }

    public void setStartedBefore(Date startedBefore) {
        this.startedBefore = startedBefore;
    }

    public Date getFinishedAfter() {
        return finishedAfter;
    }

    public void setFinishedAfter(Date finishedAfter) {
        this.finishedAfter = finishedAfter;
    }

    public Date getFinishedBefore() {
        return finishedBefore;
    }

    public void setFinishedBefore(Date finishedBefore) {
        this.finishedBefore = finishedBefore;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
