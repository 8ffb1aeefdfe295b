/*
 * Returns process scopes for a set of identifiers, optionally against an overridden model, through
 * POST /rest/process-scopes. The JSON body carries both inputs and the service builds the list.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.editor.scope.ProcessScopeRepresentation;
import com.welvaren.model.editor.scope.ProcessScopesRequestRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.ProcessScopeService;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class ProcessScopeResource {

    @Autowired
    private ProcessScopeService processScopeService;

    @RequestMapping(value="/rest/process-scopes", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public List<ProcessScopeRepresentation> getRuntimeProcessScopes(@RequestBody ProcessScopesRequestRepresentation processScopesRequest) {
        // Both fields are read from the body and passed on as given, null included; no validation
        // happens in this handler.
        return processScopeService.getProcessScopes(processScopesRequest.getIdentifiers(),
                processScopesRequest.getOverriddenModel());
    }

}
