/*
 * Runs a paged, sorted form search on GET /enterprise/forms, forwarding all seven optional query
 * parameters to AlfrescoRuntimeFormService.findForms and returning its result list.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.RuntimeFormRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/forms", produces = "application/json")
@Tag(name = "form-models", description = "Form models")
public class ApiFormsResource {
    
    @Autowired
    protected AlfrescoRuntimeFormService formService;

    @RequestMapping(value = "", method = RequestMethod.GET)
    @Operation(summary = "Query forms")
    @Timed
    public ResultListDataRepresentation<RuntimeFormRepresentation> getForms(
            @RequestParam(required = false) String nameLike,
            @RequestParam(required = false) Long appId,
            @RequestParam(required = false) Long tenantId,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) String sort,
            @RequestParam(required = false) String order,
            @RequestParam(required = false) Integer size) {
        // The service takes sort and order before start and size, so ?start=20&size=10&sort=name
        // yields findForms(nameLike, appId, tenantId, "name", null, 20, 10). Omitted paging values
        // arrive as null Integers, not zero.
        return formService.findForms(nameLike, appId, tenantId, sort, order, start, size);
    }

}
