package com.welvaren.model.reporting;

import com.welvaren.model.runtime.ProcessDefinitionRepresentation;

import org.activiti.engine.repository.ProcessDefinition;

/**
 * A process definition that reports can be run on.
 */
public class ReportingProcessDefinitionRepresentation extends ProcessDefinitionRepresentation {

    /**
     * Adds nothing to ProcessDefinitionRepresentation. The subtype only marks definitions that
     * reports can run on.
     */
    public ReportingProcessDefinitionRepresentation(ProcessDefinition processDefinition) {
        super(processDefinition);
    }
}
