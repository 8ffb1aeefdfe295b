/*
 * Exposes group administration under /rest/admin/groups. Each handler passes its path variables,
 * query parameters and request body straight to the injected group service and returns that
 * service's result unchanged. No handler validates, transforms or combines data itself, so
 * defaults for missing parameters and error handling come from the service. Handlers that return
 * void are annotated to answer 200 OK with an empty body. Every handler carries @Timed, so the
 * metrics library records the duration of each call.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.AddGroupCapabilitiesRepresentation;
import com.welvaren.model.idm.GroupRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.idm.UpdateGroupRepresentation;
import com.welvaren.service.idm.AlfrescoIdmGroupService;
import com.codahale.metrics.annotation.Timed;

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
 * Resource for managing groups
 */
@RestController
@RequestMapping(value = "/rest/admin/groups")
public class IdmGroupsResource {

    /**
     * This is the controller's only collaborator and its only state, filled by field injection;
     * every endpoint below calls into it.
     */
    @Autowired
    protected AlfrescoIdmGroupService groupService;

    @Timed
    @RequestMapping(method = RequestMethod.GET)
    public List<LightGroupRepresentation> getGroups(@RequestParam(required = false) Long tenantId,
                                                    @RequestParam(required = false) boolean functional) {
        // tenantId reaches the service as null when omitted. functional is a primitive boolean, so
        // Spring turns an omitted parameter into false rather than null.
        return groupService.getGroups(tenantId, functional);
    }

    @Timed
    @RequestMapping(value = "/{groupId}", method = RequestMethod.GET)
    public GroupRepresentation getGroup(@PathVariable Long groupId,
                                        @RequestParam(required = false) Boolean includeAllUsers,
                                        @RequestParam(required = false) Boolean includeManager) {
        // The third argument is fixed to false, so that service option cannot be switched on
        // through this endpoint. includeAllUsers and includeManager are boxed, so they arrive as
        // null rather than false when omitted.
        return groupService.getGroup(groupId, includeAllUsers, false, includeManager);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/users", method = RequestMethod.GET)
    public ResultListDataRepresentation<LightUserRepresentation> getGroupUsers(@PathVariable Long groupId,
                                                                               @RequestParam(required = false) String filter,
                                                                               @RequestParam(required = false) Integer page,
                                                                               @RequestParam(required = false) Integer pageSize) {
        // filter, page and pageSize are all optional and are forwarded as null when absent, so any
        // paging defaults are decided by the service.
        return groupService.getGroupUsers(groupId, filter, page, pageSize);
    }

    @Timed
    @RequestMapping(method = RequestMethod.POST)
    public LightGroupRepresentation createNewGroup(@RequestBody GroupRepresentation groupRepresentation) {

        // The request body is the full group representation, but the reply is the lighter
        // representation returned by the service.
        return groupService.createNewGroup(groupRepresentation);
    }

    @Timed
    @RequestMapping(value = "/{groupId}", method = RequestMethod.PUT)
    public LightGroupRepresentation updateGroup(@PathVariable Long groupId,
                                                @RequestBody UpdateGroupRepresentation updateGroupRepresentation) {

        // The group id comes from the path, not from the body. Updates use their own
        // representation type instead of the one used for creation.
        return groupService.updateGroup(groupId, updateGroupRepresentation);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}", method = RequestMethod.DELETE)
    public void deleteGroup(@PathVariable Long groupId) {

        // The response is 200 with no body; a failure inside the service surfaces as whatever
        // exception it throws.
        groupService.deleteGroup(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/action/activate", method = RequestMethod.POST)
    public void activate(@PathVariable Long groupId) {
        // Activation is modelled as a POST to an action sub-path and carries no request body.
        groupService.activate(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/members/{userId}", method = RequestMethod.POST)
    public void addGroupMember(@PathVariable Long groupId,
                               @PathVariable Long userId) {

        // Adding and removing a member share the URL /{groupId}/members/{userId}; only the HTTP
        // method, POST or DELETE, selects which service call runs.
        groupService.addGroupMember(groupId, userId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/add-all-users", method = RequestMethod.POST)
    public void addAllUsersToGroup(@PathVariable Long groupId) {

        // Takes only the group id; which users count as "all" is left entirely to the service.
        groupService.addAllUsersToGroup(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/members/{userId}", method = RequestMethod.DELETE)
    public void deleteGroupMember(@PathVariable Long groupId,
                                  @PathVariable Long userId) {

        groupService.deleteGroupMember(groupId, userId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/manager/{userId}", method = RequestMethod.POST)
    public void addGroupManager(@PathVariable Long groupId,
                                @PathVariable Long userId) {

        // Manager assignment follows the member pattern: POST and DELETE on the same
        // /{groupId}/manager/{userId} URL.
        groupService.addGroupManager(groupId, userId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/manager/{userId}", method = RequestMethod.DELETE)
    public void removeGroupManager(@PathVariable Long groupId,
                                   @PathVariable Long userId) {

        groupService.removeGroupManager(groupId, userId);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/related-groups", method = RequestMethod.GET)
    public List<LightGroupRepresentation> getRelatedGroups(@PathVariable Long groupId) {
        // Returns the service's list as is, with no filtering by relation type here.
        return groupService.getRelatedGroups(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/related-groups/{relatedGroupId}", method = RequestMethod.POST)
    public void addRelatedGroup(@PathVariable Long groupId,
                                @PathVariable Long relatedGroupId,
                                @RequestParam(required = true) String type) {

        // type is required, so Spring rejects a request that lacks it before the service is
        // reached. The value is forwarded as a free string without checking it here.
        groupService.addRelatedGroup(groupId, relatedGroupId, type);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/related-groups/{relatedGroupId}", method = RequestMethod.DELETE)
    public void deleteRelatedGroup(@PathVariable Long groupId,
                                   @PathVariable Long relatedGroupId) {

        // Removal identifies the relation by the two ids alone; no type parameter is needed.
        groupService.deleteRelatedGroup(groupId, relatedGroupId);
    }

    @Timed
    @RequestMapping(value = "/{groupId}/potential-capabilities", method = RequestMethod.GET)
    public List<String> getCapabilities(@PathVariable Long groupId) {
        // Reading uses the /potential-capabilities path, while adding and deleting use
        // /capabilities.
        return groupService.getCapabilities(groupId);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/capabilities", method = RequestMethod.POST)
    public void addGroupCapabilities(@PathVariable Long groupId,
                                     @RequestBody AddGroupCapabilitiesRepresentation addGroupCapabilitiesRepresentation) {

        // Several capabilities can be added in one call through the body; the group id comes from
        // the path.
        groupService.addGroupCapabilities(groupId, addGroupCapabilitiesRepresentation);
    }

    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{groupId}/capabilities/{groupCapabilityId}", method = RequestMethod.DELETE)
    public void deleteGroupCapability(@PathVariable Long groupId,
                                                              @PathVariable Long groupCapabilityId) {

        // Both the owning group id and the capability id are passed on, so the service can match
        // the capability to that group.
        groupService.deleteGroupCapability(groupId, groupCapabilityId);
    }
}
