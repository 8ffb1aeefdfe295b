/*
 * Offers one read-only endpoint, GET /enterprise/editor/data-sources. It returns the basic
 * data-source list from AlfrescoIdmDataSourceService, wrapped in a result list.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.BasicDataSourceRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.idm.AlfrescoIdmDataSourceService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/editor", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "data-sources", description = "Retrieve data sources")
@AllowAdminsAndKickstartUsers
public class ApiDatasourceResource {

    @Autowired
    protected AlfrescoIdmDataSourceService dataSourceService;

    @Timed
    @RequestMapping(value = "/data-sources", method = RequestMethod.GET)
    @Operation(summary = "Get data sources")
    public ResultListDataRepresentation<BasicDataSourceRepresentation> getDataSources() {
        // There are no parameters, so there is no filtering or paging here; the whole list comes
        // from the service as is.
        return dataSourceService.getBasicDataSourcesRepresentation();
    }

}
