/*
 * Maps requests under /rest/admin/data-sources one to one onto AlfrescoIdmDataSourceService: list,
 * create, update, delete and a connection test, with no logic of its own. @Timed records timing
 * metrics for each endpoint. Exceptions from the service, including the SQLException the check may
 * throw, propagate to Spring's exception handling unchanged.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.DataSourceCheckResultRepresentation;
import com.welvaren.model.idm.DataSourceRepresentation;
import com.welvaren.service.idm.AlfrescoIdmDataSourceService;
import com.codahale.metrics.annotation.Timed;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for managing Data sources.
 */
@RestController
@RequestMapping(value="/rest/admin/data-sources")
public class IdmDataSourceResource {

    @Autowired
    protected AlfrescoIdmDataSourceService dataSourceService;

    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<DataSourceRepresentation> getDataSources(@RequestParam(required=false) Long tenantId) {
        // tenantId is optional, so null reaches the service as is; the fixed true flag is passed
        // through unchanged.
        return dataSourceService.getDataSources(tenantId, true);
    }

    @RequestMapping(method = RequestMethod.POST, produces = "application/json")
    @Timed
    public DataSourceRepresentation createDataSource(@RequestBody DataSourceRepresentation createRequest) {
        return dataSourceService.createDataSource(createRequest);
    }

    /**
     * The target id comes from the path, and the body supplies the new values.
     */
    @RequestMapping(value="/{dataSourceId}", method = RequestMethod.PUT, produces = "application/json")
    @Timed
    public DataSourceRepresentation updateDataSource(@PathVariable Long dataSourceId, @RequestBody DataSourceRepresentation updateRequest) {
        return dataSourceService.updateDataSource(dataSourceId, updateRequest);
    }

    /**
     * Answers 200 with an empty body on success.
     */
    @RequestMapping(value="/{dataSourceId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteDataSource(@PathVariable Long dataSourceId) {
        dataSourceService.deleteDataSource(dataSourceId);
    }

    /**
     * This literal path does not clash with /{dataSourceId}, which is mapped only for PUT and
     * DELETE, so a POST here always reaches the check.
     */
    @RequestMapping(value="/test-data-source", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public DataSourceCheckResultRepresentation checkDataSource(@RequestBody DataSourceRepresentation checkDataSourceRequest) throws SQLException {
        return dataSourceService.checkDataSource(checkDataSourceRequest);
    }
}
