/*
 * Acts on single process instances through the Activiti RuntimeService and HistoryService. Reads
 * go through getVisibleProcessInstance, which loads the historic instance and hides any that
 * permissionService will not let the user read. Writes add getChangeableProcessInstance for change
 * permission and, where needed, getChangeableRunningProcessInstance, so they check visibility,
 * then permission, then that the instance has not ended. Starting an instance checks the
 * definition's visibility and start permission, validates the start form's required fields, and
 * records the submitted form that audits and the start form view later read back. The audit log
 * combines historic activities, submitted task forms and decision audit trails, and can also be
 * rendered as a paged PDF; static helpers convert variables and identity links to and from their
 * REST shapes.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.RuntimeForm;
import com.welvaren.domain.runtime.SubmittedForm;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.form.FormFieldRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.runtime.CreateProcessInstanceRepresentation;
import com.welvaren.model.runtime.DecisionAuditRepresentation;
import com.welvaren.model.runtime.DecisionTaskRepresentation;
import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.model.runtime.ProcessContentRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.ProcessInstanceVariableRepresentation;
import com.welvaren.model.runtime.RestVariable;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.common.AuditCalculatedValue;
import com.welvaren.service.common.AuditDecisionExpressionInfo;
import com.welvaren.service.common.AuditDecisionRuleInfo;
import com.welvaren.service.common.AuditLogEntry;
import com.welvaren.service.common.AuditLogFormData;
import com.welvaren.service.common.ProcessInstanceAuditInfo;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.editor.ProcessDiagramGenerator;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Starting process instances and what a user does with one they may see: read it, its variables,
 * identity links, audit log and diagram, and, as its starter or an administrator, suspend, cancel
 * or remove it.
 */
@Service
@Transactional
public class AlfrescoProcessInstanceService {

    /**
     * Identity link families as they appear in requests; any family other than this one is treated
     * as groups by identityOf and deleteIdentityLink.
     */
    public static final String FAMILY_USERS = "users";
    public static final String FAMILY_GROUPS = "groups";
    /**
     * Name of the process variable that receives a start request's outcome.
     */
    public static final String OUTCOME_VARIABLE = "outcome";

    @Autowired
    protected RuntimeService runtimeService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    @Autowired
    protected PermissionService permissionService;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected ProcessDiagramGenerator processDiagramGenerator;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    protected UserRepository userRepository;

    /**
     * Decides whether the current user may start a given definition.
     */
    @Autowired
    protected ProcessDefinitionService starterService;

    @Autowired
    protected AlfrescoRuntimeFormService runtimeFormService;

    @Autowired
    protected SubmittedFormService submittedFormService;

    @Autowired
    protected DecisionAuditService decisionAuditService;

    @Autowired
    protected AlfrescoRelatedContentService relatedContentService;

    public ProcessInstanceRepresentation startNewProcessInstance(CreateProcessInstanceRepresentation startRequest) {
        // Checks run in order: an id is required, the definition must be visible, then the user
        // must be allowed to start it, all before any form or engine work.
        if (startRequest.getProcessDefinitionId() == null) {
            throw new BadRequestException("A processDefinitionId is required");
        }
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(startRequest.getProcessDefinitionId());
        if (!starterService.canStart(definition)) {
            throw new NotPermittedException("You may not start process " + definition.getId());
        }
        String startFormKey = processDefinitionService.getStartFormKey(definition.getId());
        // A start form is loaded only when the key is all digits; a null or non-numeric key means
        // no form and no required-field check.
        RuntimeForm startForm = NumberUtils.isDigits(startFormKey) ? runtimeFormService.getRuntimeForm(startFormKey, definition.getDeploymentId()) : null;
        // Copied into a mutable map so the outcome can be added without touching the request's own
        // map; null values become an empty map.
        Map<String, Object> variables = new HashMap<>(startRequest.getValues() != null ? startRequest.getValues() : Map.of());
        if (startForm != null) {
            // Required fields are checked against the submitted values before the outcome is
            // added.
            runtimeFormService.checkRequiredFields(runtimeFormService.toDefinition(startForm), variables);
        }
        if (startRequest.getOutcome() != null) {
            variables.put(OUTCOME_VARIABLE, startRequest.getOutcome());
        }
        // Activiti's Authentication keeps this id for the current thread, and the engine records
        // it as the start user. Because it is the numeric user id, toRepresentation can later
        // resolve startedBy.
        Authentication.setAuthenticatedUserId(SecurityUtils.getCurrentUserId().toString());
        try {
            // Started without a business key.
            ProcessInstance processInstance = runtimeService.startProcessInstanceById(definition.getId(), null, variables);
            if (StringUtils.isNotEmpty(startRequest.getName())) {
                runtimeService.setProcessInstanceName(processInstance.getId(), startRequest.getName());
            }
            if (startForm != null) {
                // The submitted form stores the request's values without the outcome variable, and
                // a null task id, which is how getProcessInstanceStartForm finds it later.
                submittedFormService.submit(startForm, startRequest.getValues(), startRequest.getOutcome(), null, processInstance.getId());
            }
            return toRepresentation(processInstance);
        } catch (ActivitiException e) {
            // Engine failures are reported as a bad request, and the finally below clears the
            // thread's user either way.
            throw new BadRequestException("The process could not be started: " + e.getMessage());
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
    }

    public ProcessInstanceRepresentation getProcessInstance(String processInstanceId) {
        return toRepresentation(getVisibleProcessInstance(processInstanceId));
    }

    /**
     * The content of the process's upload fields, per field.
     */
    public ResultListDataRepresentation<ProcessContentRepresentation> getProcessInstanceContent(String processInstanceId) {
        // Called only for its visibility check, which throws NotFound when the user cannot see the
        // instance.
        getVisibleProcessInstance(processInstanceId);
        return new ResultListDataRepresentation<>(relatedContentService.getFieldContent(processInstanceId));
    }

    /**
     * The form of the process's start event.
     *
     * @throws NotFoundException when its start event has none
     */
    public FormDefinitionRepresentation getProcessInstanceStartForm(String processInstanceId) {
        ProcessInstance processInstance = getVisibleProcessInstance(processInstanceId);
        FormDefinitionRepresentation form = getStartForm(processInstance.getProcessDefinitionId());
        // Starts from the instance's variables and overlays the values of every start form
        // submission, so a submitted value wins over a variable of the same name.
        Map<String, Object> values = new HashMap<>(processInstance.getVariables());
        submittedFormService.find(submitted -> processInstanceId.equals(submitted.getProcessInstanceId()) && submitted.getTaskId() == null)
                .forEach(submitted -> values.putAll(readValues(submitted)));
        return runtimeFormService.withValues(form, values);
    }

    /**
     * The form of a process definition's start event.
     *
     * @throws NotFoundException when its start event has none
     */
    public FormDefinitionRepresentation getStartForm(String processDefinitionId) {
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        String formKey = processDefinitionService.getStartFormKey(definition.getId());
        // Also covers a null key, since isDigits is false for null.
        if (!NumberUtils.isDigits(formKey)) {
            throw new NotFoundException("The process has no start form");
        }
        return runtimeFormService.toDefinition(runtimeFormService.getRuntimeForm(formKey, definition.getDeploymentId()));
    }

    /**
     * Adds the outcome and the values of the form submitted for a task, with the names of its fields.
     */
    public void addFormData(String taskId, java.util.function.Consumer<String> outcome, List<AuditLogFormData> formData) {
        // The outcome callback runs once per submission, so when the callback is a setter and a
        // task has several submissions, the last one wins.
        for (SubmittedForm submitted : submittedFormService.find(candidate -> taskId.equals(candidate.getTaskId()))) {
            outcome.accept(submitted.getOutcome());
            FormDefinitionRepresentation form = runtimeFormService.toDefinition(runtimeFormService.getRuntimeForm(submitted.getFormId()));
            readValues(submitted).forEach((fieldId, value) -> {
                AuditLogFormData data = new AuditLogFormData();
                data.setFieldId(fieldId);
                // Falls back to the field id when the form has no field with that id.
                data.setFieldName(form.getFields().stream().filter(field -> fieldId.equals(field.getId())).findFirst()
                        .map(FormFieldRepresentation::getName).orElse(fieldId));
                data.setValue(value != null ? value.toString() : null);
                formData.add(data);
            });
        }
    }

    /**
     * Cancels a running process instance; removes an ended one from the history.
     */
    public void deleteProcessInstance(String processInstanceId) {
        // Visibility and change permission come first; running instances are then cancelled, and
        // ended ones are removed from the history.
        ProcessInstance processInstance = getChangeableProcessInstance(processInstanceId);
        if (processInstance.isEnded()) {
            historyService.deleteHistoricProcessInstance(processInstanceId);
        } else {
            runtimeService.deleteProcessInstance(processInstanceId, "Cancelled by " + SecurityUtils.getCurrentUserObject().getEmail());
        }
    }

    public ProcessInstanceRepresentation suspendProcessInstance(String processInstanceId) {
        return setSuspended(processInstanceId, true);
    }

    public ProcessInstanceRepresentation activateProcessInstance(String processInstanceId) {
        return setSuspended(processInstanceId, false);
    }

    /**
     * An entry per element the process visited, with its times and assignee.
     */
    public ProcessInstanceAuditInfo getProcessInstanceAuditLog(String processInstanceId) {
        // The instance's definition must also be visible, otherwise NotFound propagates even for a
        // visible instance.
        ProcessInstance processInstance = getVisibleProcessInstance(processInstanceId);
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(processInstance.getProcessDefinitionId());
        ProcessInstanceAuditInfo auditInfo = new ProcessInstanceAuditInfo();
        auditInfo.setProcessInstanceId(processInstance.getId());
        auditInfo.setProcessInstanceName(processInstance.getName());
        auditInfo.setProcessDefinitionName(definition.getName());
        auditInfo.setProcessDefinitionVersion(definition.getVersion());
        auditInfo.setProcessInstanceInitiator(userName(processInstance.getStartUserId()));
        auditInfo.setProcessInstanceStartTime(processInstance.getStartTime());
        auditInfo.setProcessInstanceEndTime(processInstance.getEndTime());
        auditInfo.setProcessInstanceDurationInMillis(processInstance.getDurationInMillis());
        List<AuditLogEntry> entries = new ArrayList<>();
        for (HistoricActivityInstance activity : historyService.getHistoricActivityInstances(processInstanceId)) {
            AuditLogEntry entry = new AuditLogEntry();
            // Entries are numbered from 1 in the order the history service returns the activities.
            entry.setIndex(entries.size() + 1);
            entry.setType(activity.getActivityType());
            entry.setTimestamp(activity.getStartTime());
            entry.setActivityId(activity.getActivityId());
            entry.setActivityName(activity.getActivityName());
            entry.setActivityType(activity.getActivityType());
            // Only activities tied to a task get a task name and assignee; userName turns a
            // numeric assignee id into an email.
            if (activity.getTaskId() != null) {
                entry.setTaskName(activity.getActivityName());
                entry.setTaskAssignee(userName(activity.getAssignee()));
            }
            entry.setStartTime(activity.getStartTime());
            entry.setEndTime(activity.getEndTime());
            entry.setDurationInMillis(activity.getDurationInMillis());
            if (activity.getTaskId() != null) {
                addFormData(activity.getTaskId(), entry::setSelectedOutcome, entry.getFormData());
            }
            entries.add(entry);
        }
        auditInfo.setEntries(entries);
        // Each decision audit trail may hold appliedRules and calculatedValues arrays; path on a
        // missing array iterates as empty, so such audits add nothing.
        for (DecisionAuditRepresentation audit : decisionAuditService.getProcessInstanceAudits(processInstanceId)) {
            for (JsonNode rule : audit.getAuditTrailJson().path("appliedRules")) {
                AuditDecisionRuleInfo ruleInfo = new AuditDecisionRuleInfo();
                // Prefixed with the decision key, so key risk and rule title High give "risk:
                // High".
                ruleInfo.setTitle(audit.getDecisionKey() + ": " + rule.path("title").asText());
                ruleInfo.setExpressions(new ArrayList<>());
                for (JsonNode expression : rule.path("expressions")) {
                    AuditDecisionExpressionInfo expressionInfo = new AuditDecisionExpressionInfo();
                    expressionInfo.setVariable(expression.path("variable").asText());
                    expressionInfo.setType(expression.path("type").asText());
                    expressionInfo.setValue(expression.path("value").asText());
                    ruleInfo.getExpressions().add(expressionInfo);
                }
                auditInfo.getDecisionInfo().getAppliedRules().add(ruleInfo);
            }
            for (JsonNode value : audit.getAuditTrailJson().path("calculatedValues")) {
                AuditCalculatedValue calculatedValue = new AuditCalculatedValue();
                calculatedValue.setName(value.path("name").asText());
                // asText(null) keeps a missing or null value as null, unlike the other fields,
                // which become empty strings.
                calculatedValue.setValue(value.path("value").asText(null));
                auditInfo.getDecisionInfo().getCalculatedValues().add(calculatedValue);
            }
        }
        return auditInfo;
    }

    /**
     * Sends the audit log as a PDF.
     */
    public void getProcessInstanceAuditLog(String processInstanceId, HttpServletRequest request, HttpServletResponse response) {
        ProcessInstanceAuditInfo auditInfo = getProcessInstanceAuditLog(processInstanceId);
        // Four header lines and a blank line come before the numbered entries.
        List<String> lines = new ArrayList<>(List.of("Audit log of " + StringUtils.defaultString(auditInfo.getProcessInstanceName()),
                "Process: " + auditInfo.getProcessDefinitionName() + " (version " + auditInfo.getProcessDefinitionVersion() + ")",
                "Started by " + StringUtils.defaultString(auditInfo.getProcessInstanceInitiator()) + " at " + auditInfo.getProcessInstanceStartTime(),
                "Ended at " + (auditInfo.getProcessInstanceEndTime() != null ? auditInfo.getProcessInstanceEndTime() : "-"), ""));
        for (AuditLogEntry entry : auditInfo.getEntries()) {
            // The activity id stands in when an activity has no name, and an open activity shows
            // "open" as its end.
            lines.add(entry.getIndex() + ". " + StringUtils.defaultString(entry.getActivityName(), entry.getActivityId()) + " (" + entry.getActivityType()
                    + "), " + entry.getStartTime() + " - " + (entry.getEndTime() != null ? entry.getEndTime() : "open")
                    + (entry.getTaskAssignee() != null ? ", assignee " + entry.getTaskAssignee() : ""));
        }
        // Headers are set before the document is written to the output stream, which would commit
        // the response.
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "attachment; filename=audit-log-" + processInstanceId + ".pdf");
        try (PDDocument document = new PDDocument()) {
            // 45 lines per page: starting at y 740 with a leading of 15, the last baseline is at
            // 740 − 44 × 15 = 80 points, above the bottom of the default page.
            for (int first = 0; first < lines.size(); first += 45) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 10);
                    content.setLeading(15);
                    content.newLineAtOffset(50, 740);
                    for (String line : lines.subList(first, Math.min(first + 45, lines.size()))) {
                        // Keeps only printable ASCII and turns everything else into "?", so
                        // showText with the built-in Helvetica font gets only characters it can
                        // encode.
                        content.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            document.save(response.getOutputStream());
        } catch (IOException e) {
            // Write failures become a server error instead of a checked exception.
            throw new InternalServerErrorException("The audit log could not be written");
        }
    }

    /**
     * The decision tables the process evaluated; none until decision tables run.
     */
    public List<DecisionTaskRepresentation> getHistoricProcessInstanceDecisionTasks(String processInstanceId) {
        // Called only for its visibility check.
        getVisibleProcessInstance(processInstanceId);
        List<HistoricActivityInstance> activities = historyService.getHistoricActivityInstances(processInstanceId);
        return decisionAuditService.getProcessInstanceAudits(processInstanceId).stream().map(audit -> {
            DecisionTaskRepresentation decisionTask = new DecisionTaskRepresentation();
            decisionTask.setActivityId(audit.getActivityId());
            // Names each decision task after the first historic activity with the same id, or null
            // when none matches.
            decisionTask.setActivityName(activities.stream().filter(activity -> activity.getActivityId().equals(audit.getActivityId()))
                    .map(HistoricActivityInstance::getActivityName).findFirst().orElse(null));
            decisionTask.setDecisionKey(audit.getDecisionKey());
            return decisionTask;
        }).collect(Collectors.toList());
    }

    public List<ProcessInstanceVariableRepresentation> getHistoricProcessInstanceVariables(String processInstanceId) {
        return getVisibleProcessInstance(processInstanceId).getVariables().entrySet().stream()
                .map(variable -> new ProcessInstanceVariableRepresentation(variable.getKey(), typeOf(variable.getValue()), variable.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * The process drawn with its active elements outlined.
     */
    public ResponseEntity<byte[]> getProcessInstanceDiagram(String processInstanceId) {
        ProcessInstance processInstance = getVisibleProcessInstance(processInstanceId);
        // An ended instance has no active activities, so nothing is outlined; otherwise the
        // engine's current activity ids are used.
        Set<String> active = processInstance.isEnded() ? Set.of() : Set.copyOf(runtimeService.getActiveActivityIds(processInstanceId));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.IMAGE_PNG);
        // Drawn from the deployed definition's editor JSON, not from a stored image.
        return new ResponseEntity<>(processDiagramGenerator.generatePng(processDefinitionService.getProcessJson(processInstance.getProcessDefinitionId()),
                active), headers, HttpStatus.OK);
    }

    public List<IdentityLinkRepresentation> getIdentityLinks(String processInstanceId) {
        getVisibleProcessInstance(processInstanceId);
        // Historic links, so ended instances still list theirs.
        return historyService.getHistoricIdentityLinksForProcessInstance(processInstanceId).stream().map(AlfrescoProcessInstanceService::toRepresentation)
                .collect(Collectors.toList());
    }

    public List<IdentityLinkRepresentation> getIdentityLinksForFamily(String processInstanceId, String family) {
        // Keeps links whose identity for the family is non-null; any family other than users reads
        // the group.
        return linksOfFamily(getIdentityLinks(processInstanceId), family);
    }

    public IdentityLinkRepresentation getIdentityLinkType(String processInstanceId, String family, String identityId, String type) {
        // Throws NotFound when no link matches family, identity and type.
        return linkOfType(getIdentityLinks(processInstanceId), family, identityId, type);
    }

    /**
     * Involves a user or a group in a running process instance.
     */
    public IdentityLinkRepresentation createIdentityLink(String processInstanceId, IdentityLinkRepresentation identityLink) {
        // The instance must be changeable and still running before the link is validated and
        // added.
        getChangeableRunningProcessInstance(processInstanceId);
        checkIdentityLink(identityLink);
        if (identityLink.getUser() != null) {
            runtimeService.addUserIdentityLink(processInstanceId, identityLink.getUser(), identityLink.getType());
        } else {
            runtimeService.addGroupIdentityLink(processInstanceId, identityLink.getGroup(), identityLink.getType());
        }
        // Returns the request itself and not a link re-read from the engine.
        return identityLink;
    }

    public void deleteIdentityLink(String processInstanceId, String family, String identityId, String type) {
        // Checks that the link exists first, which also checks visibility, so a missing link is
        // NotFound before permission or ended state is tested.
        getIdentityLinkType(processInstanceId, family, identityId, type);
        getChangeableRunningProcessInstance(processInstanceId);
        // Every family except users deletes a group link.
        if (FAMILY_USERS.equals(family)) {
            runtimeService.deleteUserIdentityLink(processInstanceId, identityId, type);
        } else {
            runtimeService.deleteGroupIdentityLink(processInstanceId, identityId, type);
        }
    }

    public List<RestVariable> getProcessInstanceVariables(String processInstanceId) {
        return getVisibleProcessInstance(processInstanceId).getVariables().entrySet().stream()
                .map(variable -> toRestVariable(variable.getKey(), variable.getValue(), "global")).collect(Collectors.toList());
    }

    public RestVariable getProcessInstanceVariable(String processInstanceId, String variableName) {
        Map<String, Object> variables = getVisibleProcessInstance(processInstanceId).getVariables();
        // containsKey tells a missing variable from one whose value is null.
        if (!variables.containsKey(variableName)) {
            throw new NotFoundException("The process instance has no variable " + variableName);
        }
        return toRestVariable(variableName, variables.get(variableName), "global");
    }

    /**
     * @throws ConflictingRequestException when one of the variables exists already
     */
    public List<RestVariable> createProcessInstanceVariables(String processInstanceId, List<RestVariable> restVariables) {
        // All names are checked against the current variables before any write, so one conflict
        // means nothing is set; two entries with the same new name both pass, and the later write
        // wins.
        Map<String, Object> variables = getChangeableRunningProcessInstance(processInstanceId).getVariables();
        for (RestVariable restVariable : restVariables) {
            if (variables.containsKey(restVariable.getName())) {
                throw new ConflictingRequestException("The process instance has a variable " + restVariable.getName() + " already");
            }
        }
        return createOrUpdateProcessInstanceVariables(processInstanceId, restVariables);
    }

    public List<RestVariable> createOrUpdateProcessInstanceVariables(String processInstanceId, List<RestVariable> restVariables) {
        getChangeableRunningProcessInstance(processInstanceId);
        List<RestVariable> result = new ArrayList<>();
        for (RestVariable restVariable : restVariables) {
            // Names and types are checked one entry at a time, so a bad later entry throws after
            // earlier entries were already passed to setVariable.
            if (StringUtils.isEmpty(restVariable.getName())) {
                throw new BadRequestException("A variable needs a name");
            }
            Object value = toValue(restVariable);
            runtimeService.setVariable(processInstanceId, restVariable.getName(), value);
            // Echoes the converted value, so a date comes back as ISO text with type date.
            result.add(toRestVariable(restVariable.getName(), value, "global"));
        }
        return result;
    }

    public RestVariable updateProcessInstanceVariable(String processInstanceId, String variableName, RestVariable restVariable) {
        // The variable must already exist (NotFound otherwise), and the path name overrides any
        // name in the body.
        getProcessInstanceVariable(processInstanceId, variableName);
        restVariable.setName(variableName);
        return createOrUpdateProcessInstanceVariables(processInstanceId, List.of(restVariable)).get(0);
    }

    public void deleteProcessInstanceVariable(String processInstanceId, String variableName) {
        // Existence is checked before permission and running state.
        getProcessInstanceVariable(processInstanceId, variableName);
        getChangeableRunningProcessInstance(processInstanceId);
        runtimeService.removeVariable(processInstanceId, variableName);
    }

    /**
     * @throws NotFoundException unless the current user may see the process instance
     */
    public ProcessInstance getVisibleProcessInstance(String processInstanceId) {
        ProcessInstance processInstance;
        try {
            // Loads the historic instance, which covers both running and ended instances.
            processInstance = historyService.getHistoricProcessInstance(processInstanceId);
        } catch (ActivitiException e) {
            throw new NotFoundException("No process instance found with id " + processInstanceId);
        }
        if (!permissionService.canReadProcessInstance(processInstance)) {
            // Unreadable instances give the same NotFound as missing ones, so a hidden instance
            // looks exactly like an absent one.
            throw new NotFoundException("No process instance found with id " + processInstanceId);
        }
        return processInstance;
    }

    public ProcessInstanceRepresentation toRepresentation(ProcessInstance processInstance) {
        ProcessInstanceRepresentation representation = new ProcessInstanceRepresentation();
        // Requires the definition to be visible as well; if it is not, the NotFound from the
        // definition service propagates.
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(processInstance.getProcessDefinitionId());
        representation.setId(processInstance.getId());
        representation.setName(processInstance.getName());
        representation.setBusinessKey(processInstance.getBusinessKey());
        representation.setProcessDefinitionId(definition.getId());
        representation.setProcessDefinitionKey(definition.getKey());
        representation.setProcessDefinitionName(definition.getName());
        representation.setProcessDefinitionVersion(definition.getVersion());
        representation.setTenantId(processInstance.getTenantId());
        representation.setStarted(processInstance.getStartTime());
        representation.setEnded(processInstance.getEndTime());
        representation.setSuspended(processInstance.isSuspended());
        representation.setStartFormDefined(processDefinitionService.getStartFormKey(definition.getId()) != null);
        // startedBy is set only for an all-digit start user id matching a stored user; any other
        // id leaves it unset.
        if (NumberUtils.isDigits(processInstance.getStartUserId())) {
            userRepository.findById(Long.valueOf(processInstance.getStartUserId()))
                    .ifPresent(user -> representation.setStartedBy(new LightUserRepresentation(user)));
        }
        return representation;
    }

    /**
     * A variable as the REST API shows it, with the type of its value.
     */
    public static RestVariable toRestVariable(String name, Object value, String scope) {
        RestVariable restVariable = new RestVariable();
        restVariable.setName(name);
        // A Date is shown as ISO-8601 instant text in UTC, and its type stays date.
        restVariable.setValue(value instanceof Date ? ((Date) value).toInstant().toString() : value);
        restVariable.setType(typeOf(value));
        restVariable.setScope(scope);
        return restVariable;
    }

    /**
     * The value of a REST variable, converted to its type; dates are ISO 8601.
     */
    public static Object toValue(RestVariable restVariable) {
        Object value = restVariable.getValue();
        // Values with no declared type, and null values, pass through unconverted.
        if (value == null || restVariable.getType() == null) {
            return value;
        }
        // Converts from the text form, so a number 5 with type string becomes "5".
        String text = value.toString();
        try {
            switch (restVariable.getType()) {
                case "string":
                    return text;
                case "integer":
                    return Integer.valueOf(text);
                case "long":
                    return Long.valueOf(text);
                case "double":
                    return Double.valueOf(text);
                case "boolean":
                    // Boolean.valueOf gives false for any text other than "true" in any case, so
                    // this branch never fails.
                    return Boolean.valueOf(text);
                case "date":
                    // Instant.parse needs full ISO-8601 instant text in UTC with a trailing Z.
                    return Date.from(Instant.parse(text));
                default:
                    throw new BadRequestException("Unknown variable type " + restVariable.getType());
            }
        } catch (RuntimeException e) {
            // Parse errors such as NumberFormatException or DateTimeParseException become a
            // BadRequest; the unknown-type BadRequest is rethrown unchanged.
            throw e instanceof BadRequestException ? e : new BadRequestException("The value " + text + " is not of type " + restVariable.getType());
        }
    }

    public static String typeOf(Object value) {
        if (value instanceof Date) {
            return "date";
        }
        // Integer, Long, Double, Boolean and String map to the names toValue accepts; other
        // numbers map to their lowercased class name, such as float, and anything else is reported
        // as json.
        return value == null ? null : value instanceof Number || value instanceof Boolean || value instanceof String
                ? value.getClass().getSimpleName().toLowerCase() : "json";
    }

    protected ProcessInstanceRepresentation setSuspended(String processInstanceId, boolean suspended) {
        // The instance must be changeable and running, and engine refusals become a conflict.
        getChangeableRunningProcessInstance(processInstanceId);
        try {
            if (suspended) {
                runtimeService.suspendProcessInstanceById(processInstanceId);
            } else {
                runtimeService.activateProcessInstanceById(processInstanceId);
            }
        } catch (ActivitiException e) {
            throw new ConflictingRequestException(e.getMessage());
        }
        // Re-reads the instance so the result shows its new suspended state.
        return getProcessInstance(processInstanceId);
    }

    protected ProcessInstance getChangeableProcessInstance(String processInstanceId) {
        ProcessInstance processInstance = getVisibleProcessInstance(processInstanceId);
        if (!permissionService.canChangeProcessInstance(processInstance)) {
            // A visible instance the user may not change gets NotPermitted rather than NotFound.
            throw new NotPermittedException("You may not change process instance " + processInstanceId);
        }
        return processInstance;
    }

    protected ProcessInstance getChangeableRunningProcessInstance(String processInstanceId) {
        ProcessInstance processInstance = getChangeableProcessInstance(processInstanceId);
        if (processInstance.isEnded()) {
            // Ended instances are refused with a conflict.
            throw new ConflictingRequestException("Process instance " + processInstanceId + " has ended");
        }
        return processInstance;
    }

    public static IdentityLinkRepresentation toRepresentation(IdentityLink link) {
        IdentityLinkRepresentation representation = new IdentityLinkRepresentation();
        representation.setUser(link.getUserId());
        representation.setGroup(link.getGroupId());
        representation.setType(link.getType());
        return representation;
    }

    /** The user of a link of the users family, the group of one of the groups family. */
    public static String identityOf(IdentityLinkRepresentation link, String family) {
        return FAMILY_USERS.equals(family) ? link.getUser() : link.getGroup();
    }

    public static List<IdentityLinkRepresentation> linksOfFamily(List<IdentityLinkRepresentation> links, String family) {
        return links.stream().filter(link -> identityOf(link, family) != null).collect(Collectors.toList());
    }

    public static IdentityLinkRepresentation linkOfType(List<IdentityLinkRepresentation> links, String family, String identityId, String type) {
        return links.stream().filter(link -> identityId.equals(identityOf(link, family)) && type.equals(link.getType()))
                .findFirst().orElseThrow(() -> new NotFoundException("No such identity link"));
    }

    public static void checkIdentityLink(IdentityLinkRepresentation identityLink) {
        // The equal-nullness test rejects both a user and a group together, and neither; a type is
        // always required.
        if ((identityLink.getUser() == null) == (identityLink.getGroup() == null) || identityLink.getType() == null) {
            throw new BadRequestException("An identity link needs a type and either a user or a group");
        }
    }

    protected Map<String, Object> readValues(SubmittedForm submitted) {
        // Parses the stored values JSON through the model service, then converts it to a plain
        // map.
        return objectMapper.convertValue(modelService.readJson(submitted.getValuesJson()), Map.class);
    }

    /**
     * The email of the user whose id the engine keeps, or the id itself.
     */
    public String userName(String engineUserId) {
        // Only all-digit ids are looked up; an unknown id falls back to itself, and null stays
        // null because isDigits(null) is false.
        return NumberUtils.isDigits(engineUserId) ? userRepository.findById(Long.valueOf(engineUserId)).map(user -> user.getEmail()).orElse(engineUserId)
                : engineUserId;
    }
}
