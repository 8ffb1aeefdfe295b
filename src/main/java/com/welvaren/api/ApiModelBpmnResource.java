/*
 * Exports process models as BPMN 2.0 XML, either the current model or one stored history version,
 * under /enterprise/models. Both handlers hand the raw servlet response to the model service,
 * which writes the XML itself. Nothing is returned. Any IOException from that writing propagates
 * out of the handler to Spring.
 */
package com.welvaren.api;

import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoModelService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "models-bpmn", description = "Export processes as BPMN 2.0 XML")
@RequestMapping(value = "/enterprise/models/", produces = "application/xml")
@AllowAdminsAndKickstartUsers
public class ApiModelBpmnResource {

    /**
     * Field-injected by Spring and shared by both export handlers.
     */
    @Autowired
    protected AlfrescoModelService modelService;

    @Timed
    @RequestMapping(value = "/{processModelId}/bpmn20", method = RequestMethod.GET)
    @Operation(summary = "Export a process definition as BPMN 2.0 XML")
    public void getProcessModelBpmn20Xml(HttpServletResponse response, @PathVariable Long processModelId) throws IOException {
        // The response goes first in the service call, ahead of the model id, and the service does
        // all of the writing.
        modelService.getProcessModelBpmn20Xml(response, processModelId);
    }

    /**
     * Export a previous version of the process model as BPMN 2.0 XML
     * GET /enterprise/models/{processModelId}/history/{processModelHistoryId}/bpmn20
     */
    @Timed
    @RequestMapping(value = "/{processModelId}/history/{processModelHistoryId}/bpmn20", method = RequestMethod.GET)
    @Operation(summary = "Export a historic version of a process definition as BPMN 2.0 XML")
    public void getHistoricProcessModelBpmn20Xml(HttpServletResponse response, @PathVariable Long processModelId, @PathVariable Long processModelHistoryId) throws IOException {
        // Both path ids are forwarded, model id before history id; a non-numeric id fails Long
        // conversion with a 400 before this runs.
        modelService.getHistoricProcessModelBpmn20Xml(response, processModelId, processModelHistoryId);
    }
}
