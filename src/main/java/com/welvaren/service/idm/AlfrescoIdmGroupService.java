/*
 * Handles group administration for the tenants the current user may manage, plus lookups of
 * functional groups and their members for users of a tenant. Most public methods start from
 * getManageableGroup, which loads the group by id and runs the tenant-management check. They then
 * read or change that group's members, managers, related-group map or capabilities in place, with
 * no save call afterwards. Users added as members or managers come through getUserOfGroupTenant,
 * which keeps them in the group's tenant. The fixed CAPABILITIES list, together with
 * currentUserMayGrant, decides which capabilities can be granted.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.Group;
import com.welvaren.domain.idm.GroupCapability;
import com.welvaren.domain.idm.User;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.AbstractGroupRepresentation;
import com.welvaren.model.idm.AddGroupCapabilitiesRepresentation;
import com.welvaren.model.idm.GroupRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.model.idm.RelatedGroupRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.idm.UpdateGroupRepresentation;
import com.welvaren.repository.idm.GroupRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.GroupService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Groups, their members, managers, related groups and capabilities. Administrators manage the
 * groups of the tenants they manage; every user looks up the functional groups of their tenant.
 */
@Service
@Transactional
public class AlfrescoIdmGroupService implements GroupService {

    /** The capabilities that the program knows, and so can grant. */
    public static final List<String> CAPABILITIES = List.of(SecurityUtils.CAPABILITY_TENANT_MGMT,
            SecurityUtils.CAPABILITY_TENANT_ADMIN, SecurityUtils.CAPABILITY_ACCESS_EDITOR);

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected AlfrescoIdmUsersService usersService;

    public List<LightGroupRepresentation> getGroups(Long tenantId, boolean functional) {
        // Summary defaults to true, so each group comes back as a LightGroupRepresentation rather
        // than the fuller GroupRepresentation.
        return getGroups(tenantId, functional, true);
    }

    /**
     * The functional or the system groups of a tenant (by default the current user's).
     */
    public List<LightGroupRepresentation> getGroups(Long tenantId, boolean functional, boolean summary) {
        // The argument is replaced by what getManageableTenantId returns before the query, so the
        // lookup never uses the raw tenant id.
        tenantId = SecurityUtils.getManageableTenantId(tenantId);
        // The list can hold a GroupRepresentation when summary is false because
        // GroupRepresentation is a subclass of LightGroupRepresentation.
        return groupRepository.findByTenantIdAndType(tenantId, functional ? Group.TYPE_FUNCTIONAL : Group.TYPE_SYSTEM).stream()
                .map(group -> summary ? new LightGroupRepresentation(group) : new GroupRepresentation(group))
                .collect(Collectors.toList());
    }

    public AbstractGroupRepresentation getGroup(Long groupId, Boolean includeAllUsers, boolean summary) {
        // Passes false for includeManager, so this overload never fills in the managers.
        return getGroup(groupId, includeAllUsers, summary, false);
    }

    /**
     * @param summary leaves the members out, even when includeAllUsers asks for them
     */
    public GroupRepresentation getGroup(Long groupId, Boolean includeAllUsers, boolean summary, Boolean includeManager) {
        // An unknown id raises NotFoundException, and the tenant-management check runs before any
        // representation is built.
        Group group = getManageableGroup(groupId);
        GroupRepresentation representation = new GroupRepresentation(group);
        // A null includeAllUsers counts as false because Boolean.TRUE.equals is used;
        // includeAllUsers true with summary true still leaves the users unset.
        if (Boolean.TRUE.equals(includeAllUsers) && !summary) {
            representation.setUsers(toLightUsers(group.getUsers()));
        }
        // Managers do not depend on summary, so a summary request can still carry them.
        if (Boolean.TRUE.equals(includeManager)) {
            representation.setManagers(toLightUsers(group.getManagers()));
        }
        return representation;
    }

    public ResultListDataRepresentation<LightUserRepresentation> getGroupUsers(Long groupId, String filter, Integer page, Integer pageSize) {
        // Called only for its existence and permission checks; the users are then fetched by
        // findUsers filtered on groupId and ordered by id.
        getManageableGroup(groupId);
        return usersService.toResultList(usersService.findUsers(filter, null, null, null, null, groupId, null, page, pageSize,
                Sort.by("id")), LightUserRepresentation::new);
    }

    public LightGroupRepresentation createNewGroup(GroupRepresentation groupRepresentation) {
        // The tenant is resolved before the name is validated, so the permission check comes
        // first.
        Long tenantId = SecurityUtils.getManageableTenantId(groupRepresentation.getTenantId());
        if (StringUtils.isEmpty(groupRepresentation.getName())) {
            throw new BadRequestException("A group name is required");
        }
        Group group = new Group();
        group.setName(groupRepresentation.getName());
        group.setTenantId(tenantId);
        // A request without a type creates a functional group, and every new group starts active.
        group.setType(groupRepresentation.getType() != null ? groupRepresentation.getType() : Group.TYPE_FUNCTIONAL);
        group.setStatus(Group.STATUS_ACTIVE);
        group.setExternalId(groupRepresentation.getExternalId());
        return new LightGroupRepresentation(groupRepository.save(group));
    }

    public LightGroupRepresentation updateGroup(Long groupId, UpdateGroupRepresentation updateGroupRepresentation) {
        Group group = getManageableGroup(groupId);
        // An empty or null name keeps the old name; an empty external id is not null and so does
        // overwrite. No save follows: the loaded group is changed inside this transactional
        // method.
        if (StringUtils.isNotEmpty(updateGroupRepresentation.getName())) {
            group.setName(updateGroupRepresentation.getName());
        }
        if (updateGroupRepresentation.getExternalId() != null) {
            group.setExternalId(updateGroupRepresentation.getExternalId());
        }
        return new LightGroupRepresentation(group);
    }

    public void deleteGroup(Long groupId) {
        Group group = getManageableGroup(groupId);
        // Every group of the same tenant, this one included, drops the deleted group as a key of
        // its related-group map before the delete, so none of them still points at it.
        for (Group other : groupRepository.findByTenantId(group.getTenantId())) {
            other.getRelatedGroups().remove(group);
        }
        groupRepository.delete(group);
    }

    public void activate(Long groupId) {
        // Sets the active status whatever the current status is.
        getManageableGroup(groupId).setStatus(Group.STATUS_ACTIVE);
    }

    public void addGroupMember(Long groupId, Long userId) {
        Group group = getManageableGroup(groupId);
        // getUserOfGroupTenant rejects a user of another tenant with BadRequestException before
        // anything is added.
        group.getUsers().add(getUserOfGroupTenant(group, userId));
    }

    public void addAllUsersToGroup(Long groupId) {
        Group group = getManageableGroup(groupId);
        // Adds every user that findByTenantId returns for the group's tenant, with no filter on
        // their status.
        group.getUsers().addAll(userRepository.findByTenantId(group.getTenantId()));
    }

    public void deleteGroupMember(Long groupId, Long userId) {
        // Matches by user id; an id that is not a member removes nothing and raises no error.
        getManageableGroup(groupId).getUsers().removeIf(user -> user.getId().equals(userId));
    }

    public void addGroupManager(Long groupId, Long userId) {
        Group group = getManageableGroup(groupId);
        // Same tenant rule as addGroupMember: the user must belong to the group's tenant.
        group.getManagers().add(getUserOfGroupTenant(group, userId));
    }

    public void removeGroupManager(Long groupId, Long userId) {
        // As in deleteGroupMember, an id with no matching manager is silently ignored.
        getManageableGroup(groupId).getManagers().removeIf(user -> user.getId().equals(userId));
    }

    public List<LightGroupRepresentation> getRelatedGroups(Long groupId) {
        // The related groups are a map from group to relation type, and each entry becomes a
        // RelatedGroupRepresentation carrying both.
        return getManageableGroup(groupId).getRelatedGroups().entrySet().stream()
                .map(related -> new RelatedGroupRepresentation(related.getKey(), related.getValue())).collect(Collectors.toList());
    }

    public void addRelatedGroup(Long groupId, Long relatedGroupId, String type) {
        Group group = getManageableGroup(groupId);
        // Both groups must pass the management check. The relation is stored only in the first
        // group's map, and put replaces the type if the pair is already related.
        group.getRelatedGroups().put(getManageableGroup(relatedGroupId), type);
    }

    public void deleteRelatedGroup(Long groupId, Long relatedGroupId) {
        // Only groupId must be manageable; an id that is not among the map keys removes nothing.
        getManageableGroup(groupId).getRelatedGroups().keySet().removeIf(related -> related.getId().equals(relatedGroupId));
    }

    /**
     * The capabilities that could still be granted to the group; tenant-mgmt only by its holders.
     */
    public List<String> getCapabilities(Long groupId) {
        Group group = getManageableGroup(groupId);
        // Held capabilities are dropped by name first, then those the user may not grant. For
        // example, a group holding CAPABILITY_TENANT_ADMIN, queried by a user without
        // CAPABILITY_TENANT_MGMT, yields only CAPABILITY_ACCESS_EDITOR.
        return CAPABILITIES.stream()
                .filter(capability -> group.getCapabilities().stream().noneMatch(held -> held.getName().equals(capability)))
                .filter(this::currentUserMayGrant)
                .collect(Collectors.toList());
    }

    public void addGroupCapabilities(Long groupId, AddGroupCapabilitiesRepresentation addGroupCapabilitiesRepresentation) {
        Group group = getManageableGroup(groupId);
        // Capabilities are checked and added in request order, so an unknown or ungrantable one
        // stops the loop there with an exception.
        for (String capability : addGroupCapabilitiesRepresentation.getCapabilities()) {
            if (!CAPABILITIES.contains(capability)) {
                throw new BadRequestException("Unknown capability " + capability);
            }
            if (!currentUserMayGrant(capability)) {
                throw new NotPermittedException("Only a holder of " + capability + " may grant it");
            }
            // The name check also sees capabilities added earlier in this loop, so a request
            // listing one capability twice adds it once, and one already held is skipped without
            // error.
            if (group.getCapabilities().stream().noneMatch(held -> held.getName().equals(capability))) {
                group.getCapabilities().add(new GroupCapability(group, capability));
            }
        }
    }

    public void deleteGroupCapability(Long groupId, Long groupCapabilityId) {
        // The id is matched only among this group's capabilities, so an id belonging to another
        // group is reported as not found, the same as an unknown id.
        if (!getManageableGroup(groupId).getCapabilities().removeIf(capability -> capability.getId().equals(groupCapabilityId))) {
            throw new NotFoundException("The group has no capability with id " + groupCapabilityId);
        }
    }

    @Override
    public ResultListDataRepresentation<LightGroupRepresentation> getFunctionalGroups(String filter, String externalId,
            String externalIdCaseInsensitive, Long groupId, Long tenantId) {
        Long currentTenantId = SecurityUtils.getCurrentUserObject().getTenantId();
        tenantId = tenantId != null ? tenantId : currentTenantId;
        // Reading the user's own tenant needs no check; any other tenant needs the
        // tenant-management check.
        if (!Objects.equals(tenantId, currentTenantId)) {
            SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        }
        // Only active functional groups pass. Each non-null argument adds one condition, all ANDed
        // together, and a null argument skips its condition. For example, filter "sal" matches
        // "Sales" through containsIgnoreCase, while a non-null externalId excludes groups that
        // have none.
        return new ResultListDataRepresentation<>(groupRepository.findByTenantIdAndType(tenantId, Group.TYPE_FUNCTIONAL).stream()
                .filter(group -> Group.STATUS_ACTIVE.equals(group.getStatus()))
                .filter(group -> filter == null || StringUtils.containsIgnoreCase(group.getName(), filter))
                .filter(group -> groupId == null || groupId.equals(group.getId()))
                .filter(group -> externalId == null || externalId.equals(group.getExternalId()))
                .filter(group -> externalIdCaseInsensitive == null || externalIdCaseInsensitive.equalsIgnoreCase(group.getExternalId()))
                .map(LightGroupRepresentation::new)
                .collect(Collectors.toList()));
    }

    @Override
    public ResultListDataRepresentation<LightUserRepresentation> getUsersForFunctionalGroup(Long groupId) {
        // Loads the group without the management check so users of the group's own tenant can read
        // its members.
        Group group = getGroup(groupId);
        if (!Objects.equals(group.getTenantId(), SecurityUtils.getCurrentUserObject().getTenantId())) {
            SecurityUtils.checkCurrentUserCanManageTenant(group.getTenantId());
        }
        return new ResultListDataRepresentation<>(toLightUsers(group.getUsers()));
    }

    protected Group getGroup(Long groupId) {
        return groupRepository.findById(groupId).orElseThrow(() -> new NotFoundException("No group found with id " + groupId));
    }

    protected Group getManageableGroup(Long groupId) {
        // The lookup comes before the check, so an unknown id gives NotFoundException to any
        // caller.
        Group group = getGroup(groupId);
        SecurityUtils.checkCurrentUserCanManageTenant(group.getTenantId());
        return group;
    }

    protected User getUserOfGroupTenant(Group group, Long userId) {
        User user = usersService.getUser(userId);
        // Objects.equals makes two null tenant ids count as the same tenant.
        if (!Objects.equals(user.getTenantId(), group.getTenantId())) {
            throw new BadRequestException("The user is not in the group's tenant");
        }
        return user;
    }

    protected boolean currentUserMayGrant(String capability) {
        // Any capability other than CAPABILITY_TENANT_MGMT may be granted by any caller;
        // CAPABILITY_TENANT_MGMT only by a current holder of it.
        return !SecurityUtils.CAPABILITY_TENANT_MGMT.equals(capability)
                || SecurityUtils.currentUserHasCapability(SecurityUtils.CAPABILITY_TENANT_MGMT);
    }

    protected List<LightUserRepresentation> toLightUsers(Collection<User> users) {
        return users.stream().map(LightUserRepresentation::new).collect(Collectors.toList());
    }
}
