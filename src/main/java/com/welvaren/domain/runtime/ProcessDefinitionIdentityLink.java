/*
 * Links one user or one group to a process definition as a row of runtime_process_definition_link,
 * with all three references held as string ids.
 */
package com.welvaren.domain.runtime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user or a group who may start the processes of a process definition.
 */
@Entity
@Table(name = "runtime_process_definition_link")
public class ProcessDefinitionIdentityLink {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String processDefinitionId;
    /**
     * userId and groupId are separate columns and this class does not require exactly one of them,
     * so a row may carry either, both or neither.
     */
    private String userId;
    private String groupId;

    public Long getId() {
        return id;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
