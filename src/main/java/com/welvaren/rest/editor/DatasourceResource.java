/*
 * Serves the editor's list of data sources at /rest/editor/data-sources by returning the data
 * source service's basic representations unchanged. Access is governed by the class-level
 * annotation.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.BasicDataSourceRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.idm.AlfrescoIdmDataSourceService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/rest/editor")
@AllowAdminsAndKickstartUsers
public class DatasourceResource {

    @Autowired
    protected AlfrescoIdmDataSourceService dataSourceService;

    @Timed
    @RequestMapping(value = "/data-sources", method = RequestMethod.GET, produces = "application/json")
    public ResultListDataRepresentation<BasicDataSourceRepresentation> getDataSources() {
        // No paging or filter parameters are read here; the service alone decides what the result
        // list contains.
        return dataSourceService.getBasicDataSourcesRepresentation();
    }
    
}
