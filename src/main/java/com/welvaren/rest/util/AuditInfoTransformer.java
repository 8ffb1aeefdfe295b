/*
 * Converts audit data from the service layer into REST representation objects by copying fields
 * one by one. The process-level mapper walks a tree: each log entry goes through the entry mapper,
 * which maps its form data, and the decision info goes through the decision mapper, which maps
 * rules, their expressions, and calculated values. Task audit info is mapped on its own but reuses
 * the same private form-data mapper. All methods are static and keep no state; each builds new
 * representation objects and lists that keep the order of the source lists.
 */
package com.welvaren.rest.util;

import com.welvaren.model.runtime.AuditCalculatedValueRepresentation;
import com.welvaren.model.runtime.AuditDecisionExpressionInfoRepresentation;
import com.welvaren.model.runtime.AuditDecisionInfoRepresentation;
import com.welvaren.model.runtime.AuditDecisionRuleInfoRepresentation;
import com.welvaren.model.runtime.AuditLogEntryRepresentation;
import com.welvaren.model.runtime.AuditLogFormDataRepresentation;
import com.welvaren.model.runtime.ProcessInstanceAuditInfoRepresentation;
import com.welvaren.model.runtime.TaskAuditInfoRepresentation;
import com.welvaren.service.common.AuditCalculatedValue;
import com.welvaren.service.common.AuditDecisionExpressionInfo;
import com.welvaren.service.common.AuditDecisionInfo;
import com.welvaren.service.common.AuditDecisionRuleInfo;
import com.welvaren.service.common.AuditLogEntry;
import com.welvaren.service.common.AuditLogFormData;
import com.welvaren.service.common.ProcessInstanceAuditInfo;
import com.welvaren.service.common.TaskAuditInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so each call depends only on its argument.
 */
public class AuditInfoTransformer {

    /**
     * Builds the full process-instance view. The argument, its entry list and its decision info
     * must be non-null, since all three are dereferenced without a check; an empty entry list
     * yields an empty, not null, entries list.
     */
    public static ProcessInstanceAuditInfoRepresentation processInstanceAuditInfoRepresentation(ProcessInstanceAuditInfo processInstanceAuditInfo){

        ProcessInstanceAuditInfoRepresentation processInstanceAuditInfoRepresentation = new ProcessInstanceAuditInfoRepresentation();

        List<AuditLogEntryRepresentation> entriesReps = new ArrayList<>();
        List<AuditLogEntry> auditLogEntries = processInstanceAuditInfo.getEntries();
        // One representation per entry, in source order; three entries give a three-element list
        // whose element 0 maps entry 0.
        for (AuditLogEntry auditLogEntry : auditLogEntries) {
            entriesReps.add(auditLogEntryRepresentation(auditLogEntry));
        }

        // The decision info is never null-checked here, so a missing one fails inside
        // decisionInfoRepresentation before any field of the result is set.
        AuditDecisionInfoRepresentation decisionInfoRep = decisionInfoRepresentation(processInstanceAuditInfo.getDecisionInfo());
        processInstanceAuditInfoRepresentation.setDecisionInfo(decisionInfoRep);
        processInstanceAuditInfoRepresentation.setEntries(entriesReps);
        // The remaining process fields are copied as returned, with no conversion of times or
        // duration, unlike the start and end times in the entry mapper.
        processInstanceAuditInfoRepresentation.setProcessDefinitionName(processInstanceAuditInfo.getProcessDefinitionName());
        processInstanceAuditInfoRepresentation.setProcessDefinitionVersion(processInstanceAuditInfo.getProcessDefinitionVersion());
        processInstanceAuditInfoRepresentation.setProcessInstanceId(processInstanceAuditInfo.getProcessInstanceId());
        processInstanceAuditInfoRepresentation.setProcessInstanceName(processInstanceAuditInfo.getProcessInstanceName());
        processInstanceAuditInfoRepresentation.setProcessInstanceInitiator(processInstanceAuditInfo.getProcessInstanceInitiator());
        processInstanceAuditInfoRepresentation.setProcessInstanceStartTime(processInstanceAuditInfo.getProcessInstanceStartTime());
        processInstanceAuditInfoRepresentation.setProcessInstanceEndTime(processInstanceAuditInfo.getProcessInstanceEndTime());
        processInstanceAuditInfoRepresentation.setProcessInstanceDurationInMillis(processInstanceAuditInfo.getProcessInstanceDurationInMillis());

        return processInstanceAuditInfoRepresentation;

    }

    /**
     * Maps one log entry together with its form data; it is public, so it can also be called
     * without going through the process mapper.
     */
    public static AuditLogEntryRepresentation auditLogEntryRepresentation(AuditLogEntry auditLogEntry){

        AuditLogEntryRepresentation auditLogEntryRepresentation = new AuditLogEntryRepresentation();

        auditLogEntryRepresentation.setActivityId(auditLogEntry.getActivityId());
        auditLogEntryRepresentation.setActivityName(auditLogEntry.getActivityName());
        auditLogEntryRepresentation.setActivityType(auditLogEntry.getActivityType());
        auditLogEntryRepresentation.setIndex(auditLogEntry.getIndex());
        auditLogEntryRepresentation.setType(auditLogEntry.getType());
        auditLogEntryRepresentation.setTimestamp(auditLogEntry.getTimestamp());
        auditLogEntryRepresentation.setSelectedOutcome(auditLogEntry.getSelectedOutcome());
        auditLogEntryRepresentation.setTaskName(auditLogEntry.getTaskName());
        auditLogEntryRepresentation.setTaskAssignee(auditLogEntry.getTaskAssignee());
        // Start and end times are turned into strings with toString only when present; a null time
        // leaves that field unset instead of throwing.
        if(auditLogEntry.getStartTime() !=null) {
            auditLogEntryRepresentation.setStartTime(auditLogEntry.getStartTime().toString());
        }
        if(auditLogEntry.getEndTime() !=null) {
            auditLogEntryRepresentation.setEndTime(auditLogEntry.getEndTime().toString());
        }
        // Duration is copied directly and is not recomputed from the start and end times.
        auditLogEntryRepresentation.setDurationInMillis(auditLogEntry.getDurationInMillis());

        // The form-data list must be non-null; each item goes through the shared private mapper in
        // order, so two items give a two-element list.
        List<AuditLogFormData> formData = auditLogEntry.getFormData();
        List<AuditLogFormDataRepresentation> auditLogFormDataRepresentations = new ArrayList<>();
        for (AuditLogFormData auditLogFormData : formData) {
            auditLogFormDataRepresentations.add(auditLogFormDataRepresentation(auditLogFormData));
        }
        auditLogEntryRepresentation.setFormData(auditLogFormDataRepresentations);

        return auditLogEntryRepresentation;
    }

    /**
     * Copies value, field id and field name; used by both the entry and task mappers, so both
     * expose form data in the same shape.
     */
    private static AuditLogFormDataRepresentation auditLogFormDataRepresentation(AuditLogFormData auditLogFormData) {
        AuditLogFormDataRepresentation auditLogFormDataRepresentation = new AuditLogFormDataRepresentation();
        auditLogFormDataRepresentation.setValue(auditLogFormData.getValue());
        auditLogFormDataRepresentation.setFieldId(auditLogFormData.getFieldId());
        auditLogFormDataRepresentation.setFieldName(auditLogFormData.getFieldName());
        return auditLogFormDataRepresentation;
    }


    /**
     * Maps applied rules and calculated values into two new lists. Both source lists must be
     * non-null; an empty one gives an empty list rather than null.
     */
    public static AuditDecisionInfoRepresentation decisionInfoRepresentation(AuditDecisionInfo decisionInfo){

        AuditDecisionInfoRepresentation auditDecisionInfoRepresentation = new AuditDecisionInfoRepresentation();
        List<AuditDecisionRuleInfoRepresentation> appliedRulesReps = new ArrayList<>();
        List<AuditDecisionRuleInfo> listAuditDecisionRuleInfo = decisionInfo.getAppliedRules();
        // Each rule is mapped with its nested expressions, so a rule with two expressions becomes
        // a rule representation holding two expression representations.
        for (AuditDecisionRuleInfo auditDecisionRuleInfo : listAuditDecisionRuleInfo) {
            appliedRulesReps.add(auditDecisionRuleInfoRepresentation(auditDecisionRuleInfo));
        }
        List<AuditCalculatedValueRepresentation> calculatedValuesReps = new ArrayList<>();
        List<AuditCalculatedValue> calculatedValues = decisionInfo.getCalculatedValues();
        for (AuditCalculatedValue calculatedValue : calculatedValues) {
            calculatedValuesReps.add(calculatedValueRepresentation(calculatedValue));
        }

        auditDecisionInfoRepresentation.setAppliedRules(appliedRulesReps);
        auditDecisionInfoRepresentation.setCalculatedValues(calculatedValuesReps);

        return auditDecisionInfoRepresentation;
    }

    /**
     * Copies only name and value, each exactly as returned.
     */
    public static AuditCalculatedValueRepresentation calculatedValueRepresentation(AuditCalculatedValue calculatedValue){

        AuditCalculatedValueRepresentation auditCalculatedValueRepresentation = new AuditCalculatedValueRepresentation();

        auditCalculatedValueRepresentation.setName(calculatedValue.getName());
        auditCalculatedValueRepresentation.setValue(calculatedValue.getValue());

        return auditCalculatedValueRepresentation;
    }

    /**
     * Copies the title, then maps each expression in order; the expression list must be non-null.
     */
    public static AuditDecisionRuleInfoRepresentation auditDecisionRuleInfoRepresentation(AuditDecisionRuleInfo auditDecisionRuleInfo){

        AuditDecisionRuleInfoRepresentation auditDecisionRuleInfoRepresentation = new AuditDecisionRuleInfoRepresentation();

        auditDecisionRuleInfoRepresentation.setTitle(auditDecisionRuleInfo.getTitle());

        List<AuditDecisionExpressionInfoRepresentation> auditDecisionExpressionInfoReps = new ArrayList<>();
        List<AuditDecisionExpressionInfo> listAuditDecisionExpressionInfo = auditDecisionRuleInfo.getExpressions();
        for (AuditDecisionExpressionInfo auditDecisionExpressionInfo : listAuditDecisionExpressionInfo) {
            auditDecisionExpressionInfoReps.add(auditDecisionExpressionInfoRepresentation(auditDecisionExpressionInfo));
        }
        auditDecisionRuleInfoRepresentation.setExpressions(auditDecisionExpressionInfoReps);

        return  auditDecisionRuleInfoRepresentation;
    }

    /**
     * Copies variable, type and value without conversion.
     */
    public static AuditDecisionExpressionInfoRepresentation auditDecisionExpressionInfoRepresentation(AuditDecisionExpressionInfo auditDecisionExpressionInfo){

        AuditDecisionExpressionInfoRepresentation auditDecisionExpressionInfoRepresentation = new AuditDecisionExpressionInfoRepresentation();

        auditDecisionExpressionInfoRepresentation.setVariable(auditDecisionExpressionInfo.getVariable());
        auditDecisionExpressionInfoRepresentation.setType(auditDecisionExpressionInfo.getType());
        auditDecisionExpressionInfoRepresentation.setValue(auditDecisionExpressionInfo.getValue());

        return auditDecisionExpressionInfoRepresentation;
    }

    /**
     * Maps task audit info; unlike the entry mapper, start and end times are passed through
     * without toString or null checks.
     */
    public static TaskAuditInfoRepresentation taskAuditLogRepresentation(TaskAuditInfo taskAuditLog){

        TaskAuditInfoRepresentation taskAuditInfoRepresentation = new TaskAuditInfoRepresentation();


        taskAuditInfoRepresentation.setTaskId(taskAuditLog.getTaskId());
        taskAuditInfoRepresentation.setTaskName(taskAuditLog.getTaskName());
        taskAuditInfoRepresentation.setProcessInstanceId(taskAuditLog.getProcessInstanceId());
        taskAuditInfoRepresentation.setProcessDefinitionName(taskAuditLog.getProcessDefinitionName());
        taskAuditInfoRepresentation.setProcessDefinitionVersion(taskAuditLog.getProcessDefinitionVersion());
        taskAuditInfoRepresentation.setAssignee(taskAuditLog.getAssignee());
        taskAuditInfoRepresentation.setStartTime(taskAuditLog.getStartTime());
        taskAuditInfoRepresentation.setEndTime(taskAuditLog.getEndTime());
        taskAuditInfoRepresentation.setSelectedOutcome(taskAuditLog.getSelectedOutcome());

        List<AuditLogFormData> formData = taskAuditLog.getFormData();
        List<AuditLogFormDataRepresentation> auditLogFormDataRepresentations = new ArrayList<>();
        // Same form-data handling as for log entries; the list must be non-null.
        for (AuditLogFormData auditLogFormData : formData) {
            auditLogFormDataRepresentations.add(auditLogFormDataRepresentation(auditLogFormData));
        }
        taskAuditInfoRepresentation.setFormData(auditLogFormDataRepresentations);

        return taskAuditInfoRepresentation;
    }


}
