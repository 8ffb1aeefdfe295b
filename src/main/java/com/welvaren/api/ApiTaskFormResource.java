/*
 * Serves the form side of a task under /enterprise/task-forms/{taskId}: fetching the form
 * definition, looking up values for fields filled from a REST source, submitting and saving form
 * data, and listing the variables tied to the task. Each handler forwards to the single injected
 * task form service. The two field-value lookups also hand that service the incoming request
 * headers as a flat map.
 */
package com.welvaren.api;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.CompleteFormRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.welvaren.model.runtime.ProcessInstanceVariableRepresentation;
import com.welvaren.model.runtime.SaveFormRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Unlike ApiTaskQueryResource, consumes is set per handler here, so the GET endpoints accept
 * requests that carry no JSON content type.
 */
@RestController
@RequestMapping(value = "/enterprise/task-forms", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "task-forms", description = "Manage task forms")
public class ApiTaskFormResource {


  /**
   * The only collaborator; all six handlers delegate to it.
   */
  @Autowired
  protected AlfrescoTaskFormService taskFormService;

     /**
     * GET /enterprise/task-forms/{taskId} -> getTaskForm
     */
    @Timed
    @RequestMapping(value = "/{taskId}", method = RequestMethod.GET)
  @Operation(summary = "Get a task form")
    public FormDefinitionRepresentation getTaskForm(@PathVariable String taskId) {
        // The form definition is built and returned by the service, and any failure for an unknown
        // id comes from there.
        return taskFormService.getTaskForm(taskId);
    }

     /**
     * GET /enterprise/task-forms/{taskId}/form-values/{field} -> getRestFieldValues
     */
    @Timed
    @RequestMapping(value = "/{taskId}/form-values/{field}", method = RequestMethod.GET)
    @Operation(summary = "Retrieve populated field values", description = "Form field values that are populated " +
            "through a REST backend, can be retrieved via this service")
    public List<FormValueRepresentation> getRestFieldValues(@PathVariable String taskId,
                                                                 @PathVariable String field,
                                                                 @RequestHeader HttpHeaders headers) {
        // All request headers are bound, then toSingleValueMap keeps only the first value of each
        // name. A header sent twice, as X-Tag: a and X-Tag: b, reaches the service as X-Tag=a.
        return taskFormService.getRestFieldValues(taskId, field, headers.toSingleValueMap());
    }

     /**
     * GET /enterprise/task-forms/{taskId}/form-values/{field}/{column} -> getRestFieldValues
     */
    @Timed
    @RequestMapping(value = "/{taskId}/form-values/{field}/{column}", method = RequestMethod.GET)
    @Operation(summary = "Retrieve column field values", description = "Specific case to retrieve information on " +
            "a specific column")
    public List<FormValueRepresentation> getRestFieldValues(@PathVariable String taskId,
                                                                 @PathVariable String field,
                                                                 @PathVariable String column,
                                                                 @RequestHeader HttpHeaders headers) {
        // This overloads the method above, and Spring selects it when the path has the extra
        // {column} segment. For example, /t1/form-values/items/price binds field=items and
        // column=price and routes to the table-field lookup instead of the plain field lookup.
        return taskFormService.getRestTableFieldValues(taskId, field, column, headers.toSingleValueMap());
    }

    /**
     * POST  /enterprise/task-forms/{taskId} -> completeTaskForm
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{taskId}", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Complete a task form")
    public void completeTaskForm(@PathVariable String taskId, @RequestBody CompleteFormRepresentation completeTaskFormRepresentation) {
        // Requires a JSON body. The void return with @ResponseStatus(OK) answers 200 with no body
        // on success.
        taskFormService.completeTaskForm(taskId, completeTaskFormRepresentation);
    }

    /**
     * POST  /enterprise/task-forms/{taskId}/save-form -> saveTaskForm
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{taskId}/save-form", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Save a task form")
    public void saveTaskForm(@PathVariable String taskId, @RequestBody SaveFormRepresentation saveTaskFormRepresentation) {
        // Uses a separate path, body type and service call from completion. SaveFormRepresentation
        // is bound here, whereas completion binds CompleteFormRepresentation.
        taskFormService.saveTaskForm(taskId, saveTaskFormRepresentation);
    }
    /**
     * GET /enterprise/task-forms/{taskId}/variables -> getProcessInstanceVariables
     */
    @Timed
    @RequestMapping(value = "/{taskId}/variables", method = RequestMethod.GET)
    @Operation(summary = "Get task variables")
    public List<ProcessInstanceVariableRepresentation> getProcessInstanceVariables(@PathVariable String taskId) {
        // The path carries only the task id, and finding the matching variables from it is left to
        // the service.
        return taskFormService.getProcessInstanceVariables(taskId);
    }

}
