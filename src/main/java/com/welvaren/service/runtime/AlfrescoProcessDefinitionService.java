/*
 * Lists and looks up process definitions from the engine's RepositoryService and limits them to
 * the current user's tenant. findProcessDefinitions loads every deployed definition and filters it
 * in memory by tenant, deployment and the app's deployments. It then optionally keeps only the
 * highest version per key and sorts by name; getProcessDefinitions maps the result to
 * representations. getVisibleProcessDefinition is the visibility check that other services call
 * before using a definition. getProcessJson converts a deployed model to editor JSON, and
 * getStartFormKey scans that JSON so toRepresentation can set the start form flag.
 */
package com.welvaren.service.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ProcessDefinitionRepresentation;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.BpmnJsonConverter;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.util.TenantHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The process definitions deployed for the current user's tenant.
 */
@Service
@Transactional(readOnly = true)
public class AlfrescoProcessDefinitionService {

    @Autowired
    protected RepositoryService repositoryService;

    /**
     * Gives the deployment ids of an app definition; used only when a request narrows the list to
     * one app.
     */
    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected BpmnJsonConverter bpmnJsonConverter;

    /**
     * @param latest only the latest version of each process
     * @param appDefinitionId only those of a runtime app's deployments
     */
    public ResultListDataRepresentation<ProcessDefinitionRepresentation> getProcessDefinitions(Boolean latest, Long appDefinitionId, String deploymentId) {
        // Each representation calls getStartFormKey, which converts the whole process model to
        // JSON, so the cost grows with every definition listed.
        return new ResultListDataRepresentation<>(findProcessDefinitions(latest, appDefinitionId, deploymentId).stream().map(this::toRepresentation)
                .collect(Collectors.toList()));
    }

    /**
     * The process definitions of the current user's tenant, as {@link #getProcessDefinitions} lists them.
     */
    public List<ProcessDefinition> findProcessDefinitions(Boolean latest, Long appDefinitionId, String deploymentId) {
        // Compared with Objects.equals, so a user whose tenant id is null sees only definitions
        // whose tenant id is also null.
        String tenantId = TenantHelper.getTenantIdForUser(SecurityUtils.getCurrentUserObject());
        // Null means no app filter in the third predicate below; an app with no deployments gives
        // an empty set and therefore an empty list.
        Set<String> appDeploymentIds = appDefinitionId == null ? null : appDeploymentRepository.findDeploymentIdsByAppDefinitionId(appDefinitionId);
        List<ProcessDefinition> definitions = repositoryService.getProcessDefinitions().stream()
                .filter(definition -> Objects.equals(tenantId, definition.getTenantId()))
                .filter(definition -> deploymentId == null || deploymentId.equals(definition.getDeploymentId()))
                .filter(definition -> appDeploymentIds == null || appDeploymentIds.contains(definition.getDeploymentId()))
                .collect(Collectors.toList());
        // The latest check looks only inside the already filtered list, so it is latest within
        // that scope: with versions 1, 2 and 3 of one key and a deployment filter that matches
        // only version 2, version 2 is kept. A null latest counts as false, and definitions
        // without a name sort last.
        return definitions.stream()
                .filter(definition -> !Boolean.TRUE.equals(latest) || definitions.stream().noneMatch(other -> other.getKey().equals(definition.getKey())
                        && other.getVersion() > definition.getVersion()))
                .sorted(Comparator.comparing(ProcessDefinition::getName, Comparator.nullsLast(String::compareTo)))
                .collect(Collectors.toList());
    }

    /**
     * @param latest the latest version of the same process instead
     */
    public ProcessDefinitionRepresentation getProcessDefinition(Boolean latest, String processDefinitionId) {
        // Visibility is checked on the requested id first, so an id the user cannot see is
        // NotFound even when latest is true.
        ProcessDefinition definition = getVisibleProcessDefinition(processDefinitionId);
        if (!Boolean.TRUE.equals(latest)) {
            return toRepresentation(definition);
        }
        // Searches all engine definitions with the same key and tenant; the requested definition
        // is itself among them, so max finds at least that one.
        return toRepresentation(repositoryService.getProcessDefinitions().stream()
                .filter(other -> other.getKey().equals(definition.getKey()) && Objects.equals(other.getTenantId(), definition.getTenantId()))
                .max(Comparator.comparing(ProcessDefinition::getVersion)).orElse(definition));
    }

    /**
     * @throws NotFoundException unless the definition is deployed for the current user's tenant or one they manage
     */
    public ProcessDefinition getVisibleProcessDefinition(String processDefinitionId) {
        try {
            ProcessDefinition definition = repositoryService.getProcessDefinition(processDefinitionId);
            String tenantId = TenantHelper.getTenantIdForUser(SecurityUtils.getCurrentUserObject());
            // The definition is visible when it is in the user's own tenant or when the user can
            // manage its tenant, whose id is read as a number here; a null tenant id is passed on
            // as null.
            if (Objects.equals(tenantId, definition.getTenantId())
                    || SecurityUtils.currentUserCanManageTenant(definition.getTenantId() != null ? Long.valueOf(definition.getTenantId()) : null)) {
                return definition;
            }
        } catch (ActivitiException e) {
            // not deployed
        }
        // A missing definition and one outside the user's tenants end in the same NotFound, so
        // callers cannot tell the two apart.
        throw new NotFoundException("No process definition found with id " + processDefinitionId);
    }

    /**
     * The deployed process as editor JSON.
     */
    public JsonNode getProcessJson(String processDefinitionId) {
        return bpmnJsonConverter.toJson(repositoryService.getProcessModel(processDefinitionId));
    }

    /**
     * The form key of the process's start event, or null.
     */
    public String getStartFormKey(String processDefinitionId) {
        // path returns a missing node when there are no elements, which iterates as empty and
        // leads to the null result; the first start event with a non-empty key wins.
        for (JsonNode element : getProcessJson(processDefinitionId).path("elements")) {
            // asText on a missing formKey gives an empty string, so isNotEmpty rejects both a
            // missing key and an empty one.
            if ("StartEvent".equals(element.path("type").asText()) && StringUtils.isNotEmpty(element.path("formKey").asText())) {
                return element.get("formKey").asText();
            }
        }
        return null;
    }

    protected ProcessDefinitionRepresentation toRepresentation(ProcessDefinition definition) {
        ProcessDefinitionRepresentation representation = new ProcessDefinitionRepresentation(definition);
        // The flag depends only on a start event having a key, numeric or not.
        representation.setHasStartForm(getStartFormKey(definition.getId()) != null);
        return representation;
    }
}
