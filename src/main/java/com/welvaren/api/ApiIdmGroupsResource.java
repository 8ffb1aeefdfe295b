/*
 * Exposes group administration over HTTP under /enterprise/admin/groups. Each handler binds path
 * variables, query parameters or a JSON body and hands them unchanged to the one injected group
 * service, returning the service's result as JSON. Void write handlers are annotated to answer 200
 * with an empty body. The controller keeps no state beyond the service reference, enforces no call
 * order and checks nothing beyond what Spring binding requires.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.AbstractGroupRepresentation;
import com.welvaren.model.idm.AddGroupCapabilitiesRepresentation;
import com.welvaren.model.idm.GroupRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.idm.UpdateGroupRepresentation;
import com.welvaren.service.idm.AlfrescoIdmGroupService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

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
 * The class-level produces value applies to every handler, so a client whose Accept header
 * excludes application/json is turned away by Spring with a 406 before any handler runs.
 */
@RestController
@Tag(name = "admin-groups", description = "Retrieve and manage user groups")
@RequestMapping(value = "/enterprise/admin/groups", produces = "application/json")
public class ApiIdmGroupsResource {

    /**
     * Field-injected by Spring; all sixteen handlers delegate to this one service.
     */
    @Autowired
    protected AlfrescoIdmGroupService groupService;

    @Timed
    @RequestMapping(method = RequestMethod.GET)
    @Operation(summary = "Query groups")
    public List<LightGroupRepresentation> getGroups(@RequestParam(required = false) Long tenantId, @RequestParam(required = false) boolean functional, @RequestParam(required = false) boolean summary) {
        // tenantId stays null when omitted, while the two primitive flags bind to false when
        // absent, so a GET with no parameters calls getGroups(null, false, false).
        return groupService.getGroups(tenantId, functional, summary);
    }

    @Timed
    @RequestMapping(value = "/{groupId}", method = RequestMethod.GET)
    @Operation(summary = "Get a group")
    public AbstractGroupRepresentation getGroup(@PathVariable Long groupId, @RequestParam(required = false) Boolean includeAllUsers, @RequestParam(required = false) boolean summary) {
        // includeAllUsers is a Boolean wrapper and arrives as null when omitted, unlike summary,
        // which defaults to false; GET /5 with no query string passes (5, null, false).
        return groupService.getGroup(groupId, includeAllUsers, summary);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/users", method = RequestMethod.GET)
    @Operation(summary = "Get group members")
    public ResultListDataRepresentation<LightUserRepresentation> getGroupUsers(@PathVariable Long groupId, @RequestParam(required = false) String filter,
            @RequestParam(required = false) Integer page, @RequestParam(required = false) Integer pageSize) {
        // filter, page and pageSize are nullable wrappers and are forwarded as null when absent;
        // no paging default is applied here.
        return groupService.getGroupUsers(groupId, filter, page, pageSize);
    }

    @Timed
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json")
    @Operation(summary = "Create a group")
    public LightGroupRepresentation createNewGroup(@RequestBody GroupRepresentation groupRepresentation) {
        // The JSON body is bound to GroupRepresentation and passed through untouched; the response
        // is the service's light representation.
        return groupService.createNewGroup(groupRepresentation);
    }

    @Timed
    @RequestMapping(value = "/{groupId}", method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Update a group")
    public LightGroupRepresentation updateGroup(@PathVariable Long groupId, @RequestBody UpdateGroupRepresentation updateGroupRepresentation) {
        // The id comes from the path and the changes from a separate UpdateGroupRepresentation
        // body, so no id is read from the body here.
        return groupService.updateGroup(groupId, updateGroupRepresentation);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete a group")
    public void deleteGroup(@PathVariable Long groupId) {
        // Shares its URL with the GET and PUT handlers; only the HTTP method selects this one.
        groupService.deleteGroup(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/action/activate", method = RequestMethod.POST)
    @Operation(summary = "Activate a group")
    public void activate(@PathVariable Long groupId) {
        // A body-less POST to an action sub-path; only the path id is passed on.
        groupService.activate(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/members/{userId}", method = RequestMethod.POST)
    @Operation(summary = "Add a user to a group")
    public void addGroupMember(@PathVariable Long groupId, @PathVariable Long userId) {
        // POST and DELETE share /{groupId}/members/{userId}. Both ids come from the path, so a
        // non-numeric segment fails Long conversion and Spring answers 400 before the service is
        // called.
        groupService.addGroupMember(groupId, userId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/add-all-users", method = RequestMethod.POST)
    @Operation(summary = "Add users to a group")
    public void addAllUsersToGroup(@PathVariable Long groupId) {
        // No body or user list is read; the group id is the only input.
        groupService.addAllUsersToGroup(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/members/{userId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete a member from a group")
    public void deleteGroupMember(@PathVariable Long groupId, @PathVariable Long userId) {
        // Mirrors addGroupMember on the same path, with DELETE instead of POST.
        groupService.deleteGroupMember(groupId, userId);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/related-groups", method = RequestMethod.GET)
    @Operation(summary = "Get related groups")
    public List<LightGroupRepresentation> getRelatedGroups(@PathVariable Long groupId) {
        // Returns the service's list as is, with no paging or filtering.
        return groupService.getRelatedGroups(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/related-groups/{relatedGroupId}", method = RequestMethod.POST)
    @Operation(summary = "Get a related group")
    public void addRelatedGroup(@PathVariable Long groupId, @PathVariable Long relatedGroupId, @RequestParam(required = true) String type) {
        // type is mandatory, so a request without it is rejected by Spring with a 400 and never
        // reaches the service; its value is forwarded as a raw string with no check here.
        groupService.addRelatedGroup(groupId, relatedGroupId, type);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/related-groups/{relatedGroupId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete a related group")
    public void deleteRelatedGroup(@PathVariable Long groupId, @PathVariable Long relatedGroupId) {
        // Removal needs no type; only the two path ids are passed.
        groupService.deleteRelatedGroup(groupId, relatedGroupId);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/potential-capabilities", method = RequestMethod.GET)
    @Operation(summary = "List group capabilities")
    public List<String> getCapabilities(@PathVariable Long groupId) {
        // Served from /potential-capabilities, while add and remove use /capabilities. The service
        // returns plain strings.
        return groupService.getCapabilities(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/capabilities", method = RequestMethod.POST, consumes = "application/json")
    @Operation(summary = "Add capabilities to a group")
    public void addGroupCapabilities(@PathVariable Long groupId, @RequestBody AddGroupCapabilitiesRepresentation addGroupCapabilitiesRepresentation) {
        // The capabilities to add arrive in the JSON body; the group id comes from the path.
        groupService.addGroupCapabilities(groupId, addGroupCapabilitiesRepresentation);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/capabilities/{groupCapabilityId}", method = RequestMethod.DELETE)
    @Operation(summary = "Remove a capability from a group")
    public void deleteGroupCapability(@PathVariable Long groupId, @PathVariable Long groupCapabilityId) {
        // The path takes a numeric capability id, whereas the list endpoint returns strings; both
        // ids go to the service.
        groupService.deleteGroupCapability(groupId, groupCapabilityId);
    }
}
