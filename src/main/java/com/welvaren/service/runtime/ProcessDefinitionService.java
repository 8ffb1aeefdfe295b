/*
 * Keeps the candidate starters of process definitions as stored identity links and decides whether
 * the current user may start a definition's processes. Each public read or change first asks the
 * process definition service for the definition as visible to the current user. Changes also
 * require that the user can manage the definition's tenant. Links are found by loading every
 * stored link and keeping those with the given definition id, and each is shown as a user or group
 * link of type candidate. A definition with no links at all lets every user start it.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.ProcessDefinitionIdentityLink;
import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.repository.runtime.ProcessDefinitionIdentityLinkRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Who may start the processes of a process definition: when it names users or groups as
 * candidate starters, only those and the administrators of its tenant may.
 */
@Service
@Transactional
public class ProcessDefinitionService {

    /**
     * The only type given to the links shown; stored links keep no type of their own.
     */
    public static final String CANDIDATE = "candidate";

    @Autowired
    protected ProcessDefinitionIdentityLinkRepository identityLinkRepository;

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    @Autowired
    protected PermissionService permissionService;

    public List<IdentityLinkRepresentation> getIdentityLinks(String processDefinitionId) {
        // Called for its visibility check before any link is read; the definition itself is not
        // needed here.
        processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        return getLinks(processDefinitionId).stream().map(this::toRepresentation).collect(Collectors.toList());
    }

    public List<IdentityLinkRepresentation> getIdentityLinksForFamily(String processDefinitionId, String family) {
        // Filtering by family is left to the process instance service and applied to links that
        // have already passed the visibility check.
        return AlfrescoProcessInstanceService.linksOfFamily(getIdentityLinks(processDefinitionId), family);
    }

    public IdentityLinkRepresentation getIdentityLinkType(String processDefinitionId, String family, String identityId) {
        return toRepresentation(getLink(processDefinitionId, family, identityId));
    }

    public IdentityLinkRepresentation createIdentityLink(String processDefinitionId, IdentityLinkRepresentation identityLink) {
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        // The definition's tenant id is a string and is turned into a Long for the check; a
        // definition without a tenant is checked with null.
        SecurityUtils.checkCurrentUserCanManageTenant(definition.getTenantId() != null ? Long.valueOf(definition.getTenantId()) : null);
        // Rejects a starter unless exactly one of user and group is set: both null gives true ==
        // true, and both set gives false == false, so either case throws.
        if ((identityLink.getUser() == null) == (identityLink.getGroup() == null)) {
            throw new BadRequestException("A starter is either a user or a group");
        }
        ProcessDefinitionIdentityLink link = new ProcessDefinitionIdentityLink();
        link.setProcessDefinitionId(processDefinitionId);
        link.setUserId(identityLink.getUser());
        link.setGroupId(identityLink.getGroup());
        return toRepresentation(identityLinkRepository.save(link));
    }

    public void deleteIdentityLink(String processDefinitionId, String family, String identityId) {
        // The link is looked up first, so a missing link fails as not found before the tenant
        // check; getLink has already checked visibility.
        ProcessDefinitionIdentityLink link = getLink(processDefinitionId, family, identityId);
        ProcessDefinition definition = processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        SecurityUtils.checkCurrentUserCanManageTenant(definition.getTenantId() != null ? Long.valueOf(definition.getTenantId()) : null);
        identityLinkRepository.delete(link);
    }

    /**
     * Whether the current user may start the process definition's processes.
     */
    public boolean canStart(ProcessDefinition definition) {
        List<ProcessDefinitionIdentityLink> starters = getLinks(definition.getId());
        String userId = SecurityUtils.getCurrentUserId().toString();
        Set<String> groups = permissionService.getCurrentUserGroups();
        // Three ways through, tried in order: no starters at all, a user who can manage the
        // tenant, or a link naming the user's id or one of the user's groups. For example, links
        // to user 7 and group sales let user 7 or any member of sales start the process.
        return starters.isEmpty() || permissionService.canManage(definition.getTenantId())
                || starters.stream().anyMatch(link -> userId.equals(link.getUserId()) || groups.contains(link.getGroupId()));
    }

    protected List<ProcessDefinitionIdentityLink> getLinks(String processDefinitionId) {
        return identityLinkRepository.findAll().stream().filter(link -> processDefinitionId.equals(link.getProcessDefinitionId()))
                .collect(Collectors.toList());
    }

    protected ProcessDefinitionIdentityLink getLink(String processDefinitionId, String family, String identityId) {
        processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        boolean users = AlfrescoProcessInstanceService.FAMILY_USERS.equals(family);
        // Family FAMILY_USERS compares the user id and any other family compares the group id;
        // only the first match is returned, and no match gives not found.
        return getLinks(processDefinitionId).stream().filter(link -> identityId.equals(users ? link.getUserId() : link.getGroupId())).findFirst()
                .orElseThrow(() -> new NotFoundException("No such identity link"));
    }

    protected IdentityLinkRepresentation toRepresentation(ProcessDefinitionIdentityLink link) {
        IdentityLinkRepresentation representation = new IdentityLinkRepresentation();
        representation.setUser(link.getUserId());
        representation.setGroup(link.getGroupId());
        representation.setType(CANDIDATE);
        return representation;
    }
}
