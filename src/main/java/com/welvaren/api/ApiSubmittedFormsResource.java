/*
 * Reads stored form submissions in four ways: all submissions of one form, the one submission tied
 * to a task, all submissions in a process instance, and a single submission by id. Each method
 * passes its path and query values unchanged to the submitted form service and returns its
 * representation as JSON.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.SubmittedFormRepresentation;
import com.welvaren.service.runtime.SubmittedFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "submitted-forms" , description = "Retrieve submitted form values")
public class ApiSubmittedFormsResource {

	@Autowired
	protected SubmittedFormService submittedFormService;

	@RequestMapping(value = "/form-submitted-forms/{formId}", method = RequestMethod.GET)
	@Operation(summary = "List submissions for a form")
	@Timed
	public ResultListDataRepresentation<SubmittedFormRepresentation> getFormSubmittedFroms(@PathVariable Long formId, @RequestParam(required = false) Long submittedBy,
																						   @RequestParam(required = false) Integer start, @RequestParam(required = false) Integer size) {
		// submittedBy, start and size are optional and reach the service as null when absent. The
		// form id is required, and a non-numeric path segment fails binding before this call.
		return submittedFormService.getFormSubmittedForms(formId, submittedBy, start, size);
	}

	@RequestMapping(value = "/task-submitted-form/{taskId}", method = RequestMethod.GET)
	@Operation(summary = "Get the submitted form for a task")
	@Timed
	public SubmittedFormRepresentation getTaskSubmittedFroms(@PathVariable String taskId) {
		// Task and process ids are bound as Strings here, while form and submission ids are Longs,
		// matching what the service methods accept.
		return submittedFormService.getTaskSubmittedForm(taskId);
	}

	@RequestMapping(value = "/process-submitted-forms/{processId}", method = RequestMethod.GET)
	@Operation(summary = "List submissions for a process instance")
	@Timed
	public ResultListDataRepresentation<SubmittedFormRepresentation> getProcessSubmittedFroms(@PathVariable String processId) {
		// Unlike the per-form listing, this one takes no submitter filter and no paging
		// parameters.
		return submittedFormService.getProcessSubmittedForms(processId);
	}

	@RequestMapping(value = "/submitted-forms/{submittedFormId}", method = RequestMethod.GET)
	@Operation(summary = "Get a form submission")
	@Timed
	public SubmittedFormRepresentation getSubmittedFrom(@PathVariable Long submittedFormId) {
		return submittedFormService.getSubmittedForm(submittedFormId);
	}

}
