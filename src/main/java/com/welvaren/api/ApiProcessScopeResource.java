/*
 * Returns runtime process scopes for a set of identifiers. Both the identifiers and an overridden
 * model arrive in a POST body rather than as query parameters, and they are passed straight to
 * ProcessScopeService.
 */
package com.welvaren.api;

import com.welvaren.model.editor.scope.ProcessScopeRepresentation;
import com.welvaren.model.editor.scope.ProcessScopesRequestRepresentation;
import com.welvaren.service.editor.ProcessScopeService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-scopes", produces = "application/json")
@Tag(name = "process-scopes", description = "Retrieve runtime process scopes")
public class ApiProcessScopeResource {

  /**
   * The service that resolves the scopes.
   */
  @Autowired private ProcessScopeService processScopeService;

  @RequestMapping(value = "", method = RequestMethod.POST)
  @Operation(summary = "List runtime process scopes")
  @Timed
  public List<ProcessScopeRepresentation> getRuntimeProcessScopes(
      @RequestBody ProcessScopesRequestRepresentation processScopesRequest) {

    // The two body fields are passed in this order, identifiers first and overridden model second.
    // No validation of either is done here.
    return processScopeService.getProcessScopes(
        processScopesRequest.getIdentifiers(), processScopesRequest.getOverriddenModel());
  }
}
