/*
 * Serves group queries under /enterprise/groups: a filtered group search and a member listing for
 * one group, each a direct call into GroupService whose result is returned wrapped in a
 * ResultListDataRepresentation.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.service.api.GroupService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/groups", produces = "application/json")
@Tag(name = "groups", description = "Retrieve and manage user groups")
public class ApiEditorGroupsResource {

    @Autowired
    protected GroupService groupService;
    
    @Timed
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Operation(summary = "Query groups")
    public ResultListDataRepresentation<LightGroupRepresentation> getGroups(
            @RequestParam(required = false, value = "filter") String filter,
            @RequestParam(required = false, value = "groupId") Long groupId,
            @RequestParam(value = "externalId", required = false) String externalId,
            @RequestParam(value = "externalIdCaseInsensitive", required = false) String externalIdCaseInsensitive,
            @RequestParam(required = false, value = "tenantId") Long tenantId) {
        // Every query parameter is optional, so any of them can reach the service as null. The
        // service takes them in a different order than they are declared (filter, externalId,
        // externalIdCaseInsensitive, groupId, tenantId), which matters when adding or moving a
        // parameter.
        return groupService.getFunctionalGroups(filter, externalId, externalIdCaseInsensitive, groupId, tenantId);
    }

    /**
     * groupId comes from the path and must be numeric. This method does no existence check of its
     * own and returns whatever getUsersForFunctionalGroup gives back.
     */
    @Timed
    @RequestMapping(value = "/{groupId}/users", method = RequestMethod.GET)
    @Operation(summary = "List members of a group")
    public ResultListDataRepresentation<LightUserRepresentation> getUsersForGroup(@PathVariable Long groupId) {
        return groupService.getUsersForFunctionalGroup(groupId);
    }

}
