/*
 * Serves GET /rest/integration by returning the account list from
 * AlfrescoIntegrationAccountService unchanged.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.service.runtime.integration.AlfrescoIntegrationAccountService;
import com.welvaren.service.runtime.integration.dto.AccountRepresentation;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/integration")
public class IntegrationAccountResource {

    @Autowired
    protected AlfrescoIntegrationAccountService accountService;

    /**
     * An empty value maps the endpoint onto the controller's base path itself. Unlike the module
     * resources, it has no enabled check.
     */
    @RequestMapping(value = "", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<AccountRepresentation> getAccounts() {
        return accountService.getAccounts();
    }

}
