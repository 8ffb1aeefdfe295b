/*
 * Connects engine tasks to runtime forms. A task's form key holds a form model id, and
 * getRuntimeForm asks the runtime form service for the copy deployed with the task's process, or
 * for the latest copy when the task has no process. Reading methods fill that form with the task's
 * variables. Completing checks required fields, stores the values and outcome as variables, links
 * uploaded content, completes the task and records the submission. attachForm and removeForm set
 * or clear the key on the engine task.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.runtime.RuntimeForm;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.CompleteFormRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.welvaren.model.runtime.ProcessInstanceVariableRepresentation;
import com.welvaren.model.runtime.SaveFormRepresentation;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.runtime.dto.FormIdentifierRepresentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The forms of tasks: a task's form key names a form model, whose runtime form the task shows and
 * completes.
 */
@Service
@Transactional
public class AlfrescoTaskFormService {

    @Autowired
    protected AlfrescoTaskService alfrescoTaskService;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected TaskService taskService;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected AlfrescoRuntimeFormService runtimeFormService;

    @Autowired
    protected SubmittedFormService submittedFormService;

    @Autowired
    protected AlfrescoRelatedContentService relatedContentService;

    /**
     * The task's form, with the values its task and process know.
     */
    public FormDefinitionRepresentation getTaskForm(String taskId) {
        Task task = alfrescoTaskService.getReadableOpenTask(taskId);
        // getVariables returns the variables visible from the task, both its local ones and its
        // process's, so values saved with saveTaskForm and process values both fill the form.
        return runtimeFormService.withValues(getForm(task), taskService.getVariables(taskId));
    }

    public List<FormValueRepresentation> getRestFieldValues(String taskId, String field, Map<String, String> headers) {
        // The form is rebuilt with its values on each call, only to reach the field's REST
        // settings.
        return runtimeFormService.getRestFieldValues(getTaskForm(taskId), field, null, headers);
    }

    public List<FormValueRepresentation> getRestTableFieldValues(String taskId, String field, String column, Map<String, String> headers) {
        // column selects a column of the dynamic table field, whose own REST settings are then
        // used.
        return runtimeFormService.getRestFieldValues(getTaskForm(taskId), field, column, headers);
    }

    /**
     * Completes the task with its form: the values and the outcome become process variables, and the
     * files of its upload fields the task's field content.
     */
    public void completeTaskForm(String taskId, CompleteFormRepresentation completeTaskFormRepresentation) {
        Task task = alfrescoTaskService.getReadableOpenTask(taskId);
        RuntimeForm form = getRuntimeForm(task);
        // A null map of values is treated as empty, so a form with no required fields completes
        // with no variables except the outcome.
        Map<String, Object> values = completeTaskFormRepresentation.getValues() != null ? completeTaskFormRepresentation.getValues() : new HashMap<>();
        FormDefinitionRepresentation definition = runtimeFormService.toDefinition(form);
        // Required fields are checked before this method changes anything, so a rejected
        // submission leaves content, variables and the task as they were.
        runtimeFormService.checkRequiredFields(definition, values);
        // variables is a copy, so the outcome reaches only the engine; linkFieldContent and submit
        // get the values without it, and submit receives the outcome separately.
        Map<String, Object> variables = new HashMap<>(values);
        if (completeTaskFormRepresentation.getOutcome() != null) {
            variables.put(AlfrescoProcessInstanceService.OUTCOME_VARIABLE, completeTaskFormRepresentation.getOutcome());
        }
        // Content is linked before completion and the submission recorded after it, so a
        // submission is stored only once completeTask has returned.
        relatedContentService.linkFieldContent(definition, values, taskId, task.getProcessInstanceId());
        alfrescoTaskService.completeTask(taskId, variables);
        submittedFormService.submit(form, values, completeTaskFormRepresentation.getOutcome(), taskId, task.getProcessInstanceId());
    }

    /**
     * Keeps the values, as the task's own variables, without completing it.
     */
    public void saveTaskForm(String taskId, SaveFormRepresentation saveTaskFormRepresentation) {
        // Its result is not used; the call runs the same task lookup as the other changing methods
        // before any variable is set.
        alfrescoTaskService.getActionableTask(taskId);
        if (saveTaskFormRepresentation.getValues() != null) {
            // Each value is set as a task-local variable, one call per field, so process variables
            // of the same name are left as they are.
            saveTaskFormRepresentation.getValues().forEach((field, value) -> taskService.setVariableLocal(taskId, field, value));
        }
    }

    public List<ProcessInstanceVariableRepresentation> getProcessInstanceVariables(String taskId) {
        alfrescoTaskService.getReadableOpenTask(taskId);
        // Every variable visible to the task is listed, whatever its scope, with a type name from
        // typeOf.
        return taskService.getVariables(taskId).entrySet().stream().map(variable -> new ProcessInstanceVariableRepresentation(variable.getKey(),
                AlfrescoProcessInstanceService.typeOf(variable.getValue()), variable.getValue())).collect(Collectors.toList());
    }

    public void attachForm(String taskId, FormIdentifierRepresentation formIdentifier) {
        Task task = alfrescoTaskService.getActionableTask(taskId);
        // Checked after the task lookup, so a bad task id fails first even when no formId is
        // given.
        if (formIdentifier.getFormId() == null) {
            throw new BadRequestException("A formId is required");
        }
        // The key becomes the model id as text, so model 42 gives "42", the digits-only form that
        // findForm accepts.
        task.setFormKey(modelService.getVisibleModel(formIdentifier.getFormId(), AbstractModel.MODEL_TYPE_FORM).getId().toString());
        taskService.saveTask(task);
    }

    protected RuntimeForm getRuntimeForm(Task task) {
        // A task without a form key fails here with NotFoundException, and so do getTaskForm and
        // completeTaskForm.
        if (task.getFormKey() == null) {
            throw new NotFoundException("Task " + task.getId() + " has no form");
        }
        // The engine deployment of the task's process picks the copy deployed with it; a task with
        // no process definition passes null and gets the latest copy, or a new one made from the
        // model.
        return runtimeFormService.getRuntimeForm(task.getFormKey(),
                task.getProcessDefinitionId() != null ? repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getDeploymentId() : null);
    }

    protected FormDefinitionRepresentation getForm(Task task) {
        return runtimeFormService.toDefinition(getRuntimeForm(task));
    }

    public void removeForm(String taskId) {
        Task task = alfrescoTaskService.getActionableTask(taskId);
        // Only the key is cleared; runtime forms stored for the model stay as they are.
        task.setFormKey(null);
        taskService.saveTask(task);
    }
}
