/*
 * Lists external integration accounts through a single GET under /enterprise/account/integration.
 * The handler returns the injected account service's result wrapped in a
 * ResultListDataRepresentation. No request input is read, so the result depends only on the
 * service.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.service.runtime.integration.AlfrescoIntegrationAccountService;
import com.welvaren.service.runtime.integration.dto.AccountRepresentation;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "account-integration", description = "Retrieve and manage external accounts")
@RequestMapping(value = "/enterprise/account/integration", produces = "application/json")
public class ApiIntegrationAccountResource {

    @Autowired
    protected AlfrescoIntegrationAccountService accountService;

    @RequestMapping(method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Retrieve external account information", description = "Accounts are used to integrate with third party apps and clients")
    public ResultListDataRepresentation<AccountRepresentation> getAccounts() {
        // No paging or filter parameters exist; the service alone decides what the list contains.
        return accountService.getAccounts();
    }
}
