/*
 * Serves a start form and its REST field values, taking the process definition id, field and
 * column from the request path instead of from parameters.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.welvaren.service.runtime.AlfrescoRuntimeFormService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A process definition's start form and the REST values of its fields. The subclasses pass the
 * request, whose path holds .../process-definitions/{processDefinitionId}/start-form...[/{field}[/{column}]].
 */
public class AbstractProcessDefinitionResource {

    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    @Autowired
    protected AlfrescoRuntimeFormService runtimeFormService;

    public FormDefinitionRepresentation getProcessDefinitionStartForm(HttpServletRequest request) {
        return processInstanceService.getStartForm(getPathSegment(request, 0));
    }

    public List<FormValueRepresentation> getRestFieldValues(HttpServletRequest request, Map<String, String> headers) {
        // Loads the start form again from segment 0, then passes it with segment 2 as the field
        // and a null column; the table variant below passes segment 3 as the column.
        return runtimeFormService.getRestFieldValues(getProcessDefinitionStartForm(request), getPathSegment(request, 2), null, headers);
    }

    public List<FormValueRepresentation> getRestTableFieldValues(HttpServletRequest request, Map<String, String> headers) {
        return runtimeFormService.getRestFieldValues(getProcessDefinitionStartForm(request), getPathSegment(request, 2), getPathSegment(request, 3),
                headers);
    }

    /**
     * @param index 0 for the process definition id, 2 for the field, 3 for the column
     */
    protected String getPathSegment(HttpServletRequest request, int index) {
        // Keeps everything after the first /process-definitions/ in the URI. For example,
        // /app/rest/process-definitions/orders%3A1%3A7/start-form-values/country gives segments
        // orders%3A1%3A7, start-form-values and country at indexes 0 to 2.
        String path = request.getRequestURI().substring(request.getRequestURI().indexOf("/process-definitions/") + "/process-definitions/".length());
        // Splits before decoding, so an encoded slash stays inside one segment; index 0 above
        // decodes to orders:1:7. A path with too few segments throws
        // ArrayIndexOutOfBoundsException.
        return URLDecoder.decode(path.split("/")[index], StandardCharsets.UTF_8);
    }
}
