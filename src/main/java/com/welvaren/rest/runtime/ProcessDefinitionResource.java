/*
 * Exposes a process definition's start form, and the values for its REST-backed form fields, under
 * /rest/process-definitions/{processDefinitionId} by calling the matching
 * AbstractProcessDefinitionResource methods. The path variables are not bound as method
 * parameters; the whole HttpServletRequest is handed to the superclass instead.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessDefinitionResource extends AbstractProcessDefinitionResource {

  @Override
  @Timed
  @RequestMapping(value = "/rest/process-definitions/{processDefinitionId}/start-form", method = RequestMethod.GET, produces = "application/json")
  public FormDefinitionRepresentation getProcessDefinitionStartForm(HttpServletRequest request) {
    return super.getProcessDefinitionStartForm(request);
  }
  
  @Timed
  @RequestMapping(value = "/rest/process-definitions/{processDefinitionId}/start-form-values/{field}", method = RequestMethod.GET, produces = "application/json")
  public List<FormValueRepresentation> getRestFieldValues(HttpServletRequest request, @RequestHeader HttpHeaders headers) {
    // toSingleValueMap keeps only the first value of each header name, so a header sent twice,
    // such as two Accept lines, reaches the superclass with just its first value.
    return super.getRestFieldValues(request, headers.toSingleValueMap());
  }
  
  @Timed
  @RequestMapping(value = "/rest/process-definitions/{processDefinitionId}/start-form-values/{field}/{column}", method = RequestMethod.GET, produces = "application/json")
  public List<FormValueRepresentation> getRestTableFieldValues(HttpServletRequest request, @RequestHeader HttpHeaders headers) {
    // Headers are flattened the same way here, for the table-column variant whose path adds a
    // {column} segment.
    return super.getRestTableFieldValues(request, headers.toSingleValueMap());
  }
}
