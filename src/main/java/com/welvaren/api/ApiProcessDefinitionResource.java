/*
 * Serves per-process-definition endpoints: the start form and its dynamic field values, the
 * associated forms and decision tables, and the users and groups linked to a definition. The
 * start-form calls reuse AbstractProcessDefinitionResource through super. The remaining routes go
 * to one of three injected services, chosen by concern: forms, decision tables or identity links.
 * The /enterprise/process-definitions prefix is shared with the listing controller, which owns
 * only the empty path, so every route here begins with a {processDefinitionId} segment.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.model.runtime.RuntimeDecisionTableRepresentation;
import com.welvaren.model.runtime.RuntimeFormRepresentation;
import com.welvaren.rest.runtime.AbstractProcessDefinitionResource;
import com.welvaren.service.runtime.AlfrescoRuntimeFormService;
import com.welvaren.service.runtime.DecisionTableService;
import com.welvaren.service.runtime.ProcessDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-definitions", produces = "application/json")
@Tag(name = "process-definitions", description = "Retrieve and manage process definitions")
public class ApiProcessDefinitionResource extends AbstractProcessDefinitionResource {

    /**
     * Only the forms listing uses this service; the start-form routes go through the superclass
     * instead.
     */
    @Autowired
    protected AlfrescoRuntimeFormService formService;
    
    @Autowired
    protected DecisionTableService decisionTableService;

    /**
     * Serves every identity-link route, each of which passes the definition id as a plain String
     * taken from the path.
     */
    @Autowired
    protected ProcessDefinitionService processDefinitionService;

    @Override
    @Timed
    @RequestMapping(value = "/{processDefinitionId}/start-form", method = RequestMethod.GET)
    @Operation(summary = "Retrieve the start form for a process definition")
    public FormDefinitionRepresentation getProcessDefinitionStartForm(HttpServletRequest request) {
        // The processDefinitionId path segment is not bound to a parameter here; only the raw
        // request is handed to the superclass.
        return super.getProcessDefinitionStartForm(request);
    }

    @Timed
    @RequestMapping(value = "/{processDefinitionId}/start-form-values/{field}", method = RequestMethod.GET)
    @Operation(summary = "Retrieve field values (eg. the typeahead field)")
    public List<FormValueRepresentation> getRestFieldValues(HttpServletRequest request, @RequestHeader HttpHeaders headers) {
        // Request headers are flattened with toSingleValueMap, which keeps the first value of each
        // header name, so a repeated header loses its later values before reaching the superclass;
        // the field segment likewise stays inside the request.
        return super.getRestFieldValues(request, headers.toSingleValueMap());
    }

    @Timed
    @RequestMapping(value = "/{processDefinitionId}/start-form-values/{field}/{column}", method = RequestMethod.GET)
    @Operation(summary = "Retrieve field values (eg. the table field)")
    public List<FormValueRepresentation> getRestTableFieldValues(HttpServletRequest request, @RequestHeader HttpHeaders headers) {
        // Headers are flattened the same way as in the single-field route, and the extra column
        // segment is likewise left in the request rather than bound as a parameter.
        return super.getRestTableFieldValues(request, headers.toSingleValueMap());
    }

    @RequestMapping(value = "/{processDefinitionId}/forms", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List the forms associated with a process definition")
    public ResultListDataRepresentation<RuntimeFormRepresentation> getProcessDefinitionForms(@PathVariable("processDefinitionId") String processDefinitionId) {
        return formService.getProcessDefinitionForms(processDefinitionId);
    }
    
    @RequestMapping(value = "/{processDefinitionId}/decision-tables", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List the decision tables associated with a process definition")
    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> getProcessDefinitionDecisionTables(@PathVariable("processDefinitionId") String processDefinitionId) {
        return decisionTableService.getProcessDefinitionDecisionTables(processDefinitionId);
    }
    
    @RequestMapping(value = "/{processDefinitionId}/identitylinks", method = RequestMethod.GET)
    @Operation(summary = "List the users and groups involved with a process definition")
    public List<IdentityLinkRepresentation> getIdentityLinks(@PathVariable("processDefinitionId") String processDefinitionId) {
        return processDefinitionService.getIdentityLinks(processDefinitionId);
    }

    @RequestMapping(value = "/{processDefinitionId}/identitylinks", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @Operation(summary = "Add a user or group involvement to a process definition")
    public IdentityLinkRepresentation createIdentityLink(@PathVariable("processDefinitionId") String processDefinitionId, @RequestBody IdentityLinkRepresentation identityLinkRepresentation) {
        // Returns status 201 with the link the service creates; the definition id comes from the
        // path and the user or group details from the JSON body.
        return processDefinitionService.createIdentityLink(processDefinitionId, identityLinkRepresentation);
    }

    @RequestMapping(value = "/{processDefinitionId}/identitylinks/{family}/{identityId}", method = RequestMethod.GET)
    @Operation(summary = "Get a user or group involvement with a process definition")
    public IdentityLinkRepresentation getIdentityLinkType(
        @PathVariable("processDefinitionId") @Parameter(description = "Process definition ID") String processDefinitionId,
        @PathVariable("family") @Parameter(description = "Identity type", example = "users,groups") String family,
        @PathVariable("identityId") @Parameter(description = "User or group ID") String identityId
    ) {
        // family names the identity type, documented as users or groups, and identityId names one
        // user or group within it; all three values go to the service as given.
        return processDefinitionService.getIdentityLinkType(processDefinitionId, family, identityId);
    }

    @RequestMapping(value = "/{processDefinitionId}/identitylinks/{family}/{identityId}", method = RequestMethod.DELETE)
    @Operation(summary = "Remove a user or group involvement from a process definition")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteIdentityLink(@PathVariable("processDefinitionId") @Parameter(description = "Process definition ID") String processDefinitionId,
        @PathVariable("family") @Parameter(description = "Identity type", example = "users,groups") String family,
        @PathVariable("identityId") @Parameter(description = "User or group ID") String identityId) {

        // Responds 204 with no body when the service returns without error.
        processDefinitionService.deleteIdentityLink(processDefinitionId, family, identityId);
    }

    @RequestMapping(value = "/{processDefinitionId}/identitylinks/{family}", method = RequestMethod.GET)
    @Operation(summary = "List either the users or groups involved with a process definition")
    public List<IdentityLinkRepresentation> getIdentityLinksForFamily(@PathVariable("processDefinitionId") String processDefinitionId,
        @PathVariable("family") @Parameter(description = "Identity type", example = "users,groups") String family) {
        // Narrows the listing to one family, the same path value the per-identity routes use.
        return processDefinitionService.getIdentityLinksForFamily(processDefinitionId, family);
    }
}
