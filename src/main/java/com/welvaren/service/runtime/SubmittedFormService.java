/*
 * Records form submissions and reads them back for the current user. A submission stores the form
 * id, task and process instance ids, submitter, time, outcome and the values as JSON. Every read
 * goes through find or a lookup by id, and each keeps only forms whose task or process instance
 * the current user may read. find loads all submissions, keeps those matching a predicate and
 * orders them oldest first. Results show the submitter as a light user and the JSON read back into
 * values.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.RuntimeForm;
import com.welvaren.domain.runtime.SubmittedForm;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.runtime.SubmittedFormRepresentation;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.repository.runtime.SubmittedFormRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.NotFoundException;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The forms that users submitted, for the tasks and process instances the current user may see.
 */
@Service
@Transactional
public class SubmittedFormService {

    @Autowired
    protected SubmittedFormRepository submittedFormRepository;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoRuntimeFormService runtimeFormService;

    @Autowired
    protected PermissionService permissionService;

    public SubmittedForm submit(RuntimeForm form, Map<String, Object> values, String outcome, String taskId, String processInstanceId) {
        SubmittedForm submittedForm = new SubmittedForm();
        submittedForm.setFormId(form.getId());
        submittedForm.setTaskId(taskId);
        submittedForm.setProcessInstanceId(processInstanceId);
        // The submitter is always the current user, not a parameter.
        submittedForm.setSubmittedBy(SecurityUtils.getCurrentUserId());
        submittedForm.setSubmitted(new Date());
        submittedForm.setOutcome(outcome);
        // Null values are stored as the JSON of an empty map, so submissions made here always
        // carry a values string.
        submittedForm.setValuesJson(modelService.toJson(values != null ? values : Map.of()));
        return submittedFormRepository.save(submittedForm);
    }

    /**
     * @param submittedBy only those of this user
     */
    public ResultListDataRepresentation<SubmittedFormRepresentation> getFormSubmittedForms(Long formId, Long submittedBy, Integer start, Integer size) {
        // The form lookup runs before any submission is read.
        runtimeFormService.getForm(formId);
        // A null submittedBy keeps every submitter's forms.
        List<SubmittedForm> forms = find(form -> form.getFormId().equals(formId) && (submittedBy == null || submittedBy.equals(form.getSubmittedBy()))
                && isVisible(form));
        // Paging is applied after filtering: with 25 visible matches, start 10 and size 10 give
        // the 11th to 20th forms, total 25 and start 10; a null size keeps everything from the
        // start on.
        int first = start != null ? start : 0;
        ResultListDataRepresentation<SubmittedFormRepresentation> result = new ResultListDataRepresentation<>(forms.stream().skip(first)
                .limit(size != null ? size : Integer.MAX_VALUE).map(this::toRepresentation).collect(Collectors.toList()));
        result.setTotal((long) forms.size());
        result.setStart(first);
        return result;
    }

    public SubmittedFormRepresentation getTaskSubmittedForm(String taskId) {
        // Sorted oldest first, so the first submission made for the task is returned.
        return find(form -> taskId.equals(form.getTaskId()) && isVisible(form)).stream().findFirst().map(this::toRepresentation)
                .orElseThrow(() -> new NotFoundException("No form was submitted for task " + taskId));
    }

    public ResultListDataRepresentation<SubmittedFormRepresentation> getProcessSubmittedForms(String processId) {
        // No paging here, and no total or start is set.
        return new ResultListDataRepresentation<>(find(form -> processId.equals(form.getProcessInstanceId()) && isVisible(form)).stream()
                .map(this::toRepresentation).collect(Collectors.toList()));
    }

    public SubmittedFormRepresentation getSubmittedForm(Long submittedFormId) {
        // A form the user may not see is reported as not found, the same as one that doesn't
        // exist.
        return submittedFormRepository.findById(submittedFormId).filter(this::isVisible).map(this::toRepresentation)
                .orElseThrow(() -> new NotFoundException("No submitted form found with id " + submittedFormId));
    }

    /**
     * The forms submitted for a task or a process instance, oldest first.
     */
    public List<SubmittedForm> find(Predicate<SubmittedForm> criteria) {
        return submittedFormRepository.findAll().stream().filter(criteria).sorted(Comparator.comparing(SubmittedForm::getSubmitted))
                .collect(Collectors.toList());
    }

    /**
     * Whether the current user may see the task or the process instance it was submitted for.
     */
    protected boolean isVisible(SubmittedForm form) {
        return permissionService.canReadTaskOrProcessInstance(form.getTaskId(), form.getProcessInstanceId());
    }

    protected SubmittedFormRepresentation toRepresentation(SubmittedForm form) {
        SubmittedFormRepresentation representation = new SubmittedFormRepresentation();
        representation.setId(form.getId());
        representation.setFormId(form.getFormId());
        representation.setTaskId(form.getTaskId());
        representation.setProcessId(form.getProcessInstanceId());
        // A submitter with no user record leaves submittedBy unset instead of failing.
        userRepository.findById(form.getSubmittedBy()).ifPresent(user -> representation.setSubmittedBy(new LightUserRepresentation(user)));
        representation.setSubmitted(form.getSubmitted());
        representation.setOutcome(form.getOutcome());
        representation.setValues(modelService.readJson(form.getValuesJson()));
        return representation;
    }
}
