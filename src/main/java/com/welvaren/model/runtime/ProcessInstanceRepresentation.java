/*
 * Describes a process instance for clients as mutable bean properties: its identity, the
 * definition it came from, its tenant, timing, who started it, and two flags. Nothing is derived
 * or checked here; each setter stores its argument as given. Three fields are primitives and so
 * never null: the definition version defaults to 0 and both flags default to false until set.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;

import java.util.Date;

public class ProcessInstanceRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String businessKey;
    protected String processDefinitionId;
    protected String processDefinitionKey;
    protected String processDefinitionName;
    /**
     * An int, so an unset version reads as 0 rather than null, and a caller cannot tell a real 0
     * from an unset value.
     */
    protected int processDefinitionVersion;
    protected String tenantId;
    protected Date started;
    /**
     * Null until setEnded is called; the class does not relate it to started.
     */
    protected Date ended;
    /**
     * Holds a LightUserRepresentation object rather than an id string; it is null until set.
     */
    protected LightUserRepresentation startedBy;
    /**
     * Together with startFormDefined, defaults to false, so a freshly built instance reads as not
     * suspended and without a start form until these are set.
     */
    protected boolean suspended;
    protected boolean startFormDefined;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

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

    public String getProcessDefinitionName() {
        return processDefinitionName;
    }

    public void setProcessDefinitionName(String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    }

    public int getProcessDefinitionVersion() {
        return processDefinitionVersion;
    }

    public void setProcessDefinitionVersion(int processDefinitionVersion) {
        this.processDefinitionVersion = processDefinitionVersion;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public Date getEnded() {
        return ended;
    }

    public void setEnded(Date ended) {
        this.ended = ended;
    }

    public LightUserRepresentation getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(LightUserRepresentation startedBy) {
        this.startedBy = startedBy;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isStartFormDefined() {
        return startFormDefined;
    }

    public void setStartFormDefined(boolean startFormDefined) {
        this.startFormDefined = startFormDefined;
    }
}
