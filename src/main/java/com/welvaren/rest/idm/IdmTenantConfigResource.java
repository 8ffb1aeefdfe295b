/*
 * Provides create, read, update and delete over per-tenant configuration properties under
 * /rest/admin/tenant-config, passing every request to the injected tenant config service. Listing
 * takes optional tenant and key filters and returns a result-list wrapper. Creation and update
 * share one representation type, and deletion answers 200 with no body.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.TenantConfigPropertyRepresentation;
import com.welvaren.service.idm.AlfrescoIdmTenantConfigService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/rest/admin/tenant-config")
public class IdmTenantConfigResource {

    @Autowired
    protected AlfrescoIdmTenantConfigService tenantConfigService;

    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<TenantConfigPropertyRepresentation> getConfigProperties(
            @RequestParam(required = false) Long tenantId,
            @RequestParam(required = false) String propertyKey) {

        // Both filters are optional and arrive as null when absent; whether null means every
        // tenant or every key is decided by the service.
        return tenantConfigService.getConfigProperties(tenantId, propertyKey);
    }

    @RequestMapping(method = RequestMethod.POST, produces = "application/json")
    @Timed
    public TenantConfigPropertyRepresentation createConfigProperty(@RequestBody TenantConfigPropertyRepresentation createRequest) {
        // The body carries the whole new property, including its tenant and key; nothing in the
        // path scopes the creation.
        return tenantConfigService.createConfigProperty(createRequest);
    }

    @RequestMapping(value="/{propertyId}", method = RequestMethod.PUT, produces = "application/json")
    @Timed
    public TenantConfigPropertyRepresentation updateConfigProperty(
            @PathVariable Long propertyId, @RequestBody TenantConfigPropertyRepresentation updateRequest) {

        // The property id comes from the path, while the same representation type used for
        // creation carries the new values.
        return tenantConfigService.updateConfigProperty(propertyId, updateRequest);
    }

    @RequestMapping(value="/{propertyId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteConfigProperty(@PathVariable Long propertyId) {
        // produces is set to JSON, but the handler returns nothing, so the successful response
        // carries no body.
        tenantConfigService.deleteConfigProperty(propertyId);
    }

}
