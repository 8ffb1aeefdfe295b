/*
 * Turns published app definition models into tenant-scoped runtime apps and records each
 * deployment of them to the process engine. deployAppDefinitions creates or refreshes one
 * RuntimeAppDefinition per model and tenant, deploys the BPMN of every process the app holds as a
 * single engine deployment, saves a RuntimeAppDeployment for it, then deploys the forms and
 * decision tables those processes use. Reads go through getVisibleAppDefinition and
 * getVisibleAppDeployment, which answer NotFound for records in tenants the current user may not
 * see. findAppDeployments filters, sorts and pages in memory. Deletions remove the engine
 * deployment before its record.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.runtime.RuntimeAppDefinition;
import com.welvaren.domain.runtime.RuntimeAppDeployment;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.AppDefinitionRepresentation;
import com.welvaren.model.runtime.AppDeploymentRepresentation;
import com.welvaren.model.runtime.RuntimeAppDefinitionSaveRepresentation;
import com.welvaren.repository.runtime.RuntimeAppDefinitionRepository;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.AlfrescoAppDefinitionService;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.util.TenantHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.DeploymentBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * App definitions at run time: deploying published apps for the users of a tenant, the runtime
 * apps and their deployments.
 */
@Service
@Transactional
public class AlfrescoRuntimeAppDefinitionService {

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoAppDefinitionService appDefinitionService;

    @Autowired
    protected RuntimeAppDefinitionRepository appDefinitionRepository;

    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected RepositoryService repositoryService;

    /**
     * Receives each new deployment so it can deploy the forms of its processes.
     */
    @Autowired
    protected AlfrescoRuntimeFormService runtimeFormService;

    @Autowired
    protected DecisionTableService decisionTableService;

    /**
     * The runtime apps of the current user's tenant.
     */
    public ResultListDataRepresentation<AppDefinitionRepresentation> getAppDefinitions() {
        // Only the current user's tenant is listed, and each app carries the engine id of its
        // newest deployment.
        return new ResultListDataRepresentation<>(appDefinitionRepository.findByTenantId(SecurityUtils.getCurrentUserObject().getTenantId()).stream()
                .map(this::toRepresentation).collect(Collectors.toList()));
    }

    public AppDefinitionRepresentation getAppDefinition(Long appDefinitionId) {
        return toRepresentation(getVisibleAppDefinition(appDefinitionId));
    }

    /**
     * Deploys the processes of each published app definition named, at the versions it published,
     * as one engine deployment of the app's runtime app, with the forms and decision tables they use.
     */
    public void deployAppDefinitions(RuntimeAppDefinitionSaveRepresentation saveObject) {
        // A null list is treated as empty, so nothing is deployed.
        for (AppDefinitionRepresentation requested : saveObject.getAppDefinitions() != null ? saveObject.getAppDefinitions() : List.<AppDefinitionRepresentation>of()) {
            // getVisibleModel is asked only for app models, so other model types are not deployed
            // here.
            Model app = modelService.getVisibleModel(requested.getId(), AbstractModel.MODEL_TYPE_APP);
            JsonNode json = modelService.readJson(app.getModelEditorJson());
            // A missing "published" flag reads as false, so an unmarked model is refused just like
            // an unpublished one.
            if (!json.path("published").asBoolean()) {
                throw new BadRequestException("App definition " + app.getId() + " must be published before it is deployed");
            }
            Long tenantId = SecurityUtils.getCurrentUserObject().getTenantId();
            // There is one runtime app per model and tenant; a redeploy reuses it and keeps its
            // creator and creation date.
            RuntimeAppDefinition appDefinition = appDefinitionRepository.findByModelIdAndTenantId(app.getId(), tenantId);
            if (appDefinition == null) {
                appDefinition = new RuntimeAppDefinition();
                appDefinition.setModelId(app.getId());
                appDefinition.setTenantId(tenantId);
                appDefinition.setCreatedBy(SecurityUtils.getCurrentUserId());
                appDefinition.setCreated(new Date());
            }
            // Name, description, icon and theme are refreshed on every deploy, and a missing icon
            // or theme becomes null through asText(null).
            appDefinition.setName(app.getName());
            appDefinition.setDescription(app.getDescription());
            appDefinition.setIcon(json.path("icon").asText(null));
            appDefinition.setTheme(json.path("theme").asText(null));
            // Saved before the deployment record so that the app's id exists for
            // setAppDefinitionId.
            appDefinitionRepository.save(appDefinition);

            // The engine tenant id comes from TenantHelper, while the records keep the numeric
            // tenant id.
            DeploymentBuilder builder = repositoryService.createDeployment().name(app.getName())
                    .tenantId(TenantHelper.getTenantIdForUser(SecurityUtils.getCurrentUserObject()));
            List<AbstractModel> processes = new ArrayList<>();
            // A missing "models" node iterates as empty, so no process resources are added.
            for (JsonNode held : json.path("models")) {
                AbstractModel process = appDefinitionService.getHeldVersion(held);
                // The .bpmn20.xml suffix lets the engine parse the resource as BPMN; each process
                // is named by its key.
                builder.addString(process.getKey() + ".bpmn20.xml", modelService.getBpmnXml(process));
                processes.add(process);
            }
            RuntimeAppDeployment deployment = new RuntimeAppDeployment();
            deployment.setAppDefinitionId(appDefinition.getId());
            deployment.setName(app.getName());
            deployment.setModelVersion(app.getVersion());
            // deploy() runs here, so the engine deployment exists before the record that names it
            // is saved.
            deployment.setDeploymentId(builder.deploy().getId());
            deployment.setTenantId(tenantId);
            deployment.setCreatedBy(SecurityUtils.getCurrentUserId());
            deployment.setCreated(new Date());
            // Saved before the loop so the form and decision table services receive a stored
            // deployment.
            appDeploymentRepository.save(deployment);
            for (AbstractModel process : processes) {
                JsonNode processJson = modelService.getProcessJson(process);
                runtimeFormService.deployForms(deployment, processJson);
                // When decision tables were deployed, the deployment's own id is recorded as its
                // dmn deployment id, which getRuntimeAppDeploymentEntity can look up.
                if (decisionTableService.deployDecisionTables(deployment, processJson)) {
                    deployment.setDmnDeploymentId(deployment.getId());
                }
            }
        }
    }

    /**
     * @param nameLike a part of the name; % stands for anything
     * @param tenantId a tenant the current user manages, by default their own
     * @param latest only the latest deployment of each runtime app
     * @param sort name or created (the default)
     * @param order asc or desc (the default)
     */
    public ResultListDataRepresentation<AppDeploymentRepresentation> findAppDeployments(String nameLike, Long tenantId, Boolean latest,
            String sort, String order, Integer start, Integer size) {
        // Only an explicit tenant needs the manage check; the user's own tenant is the default and
        // is not checked.
        Long visibleTenantId = tenantId != null ? tenantId : SecurityUtils.getCurrentUserObject().getTenantId();
        if (tenantId != null) {
            SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        }
        // Every % is removed and matching is a case-insensitive contains, so "%Leave%" becomes
        // "leave" and matches "Annual leave".
        String namePart = nameLike != null ? nameLike.replace("%", "").toLowerCase() : null;
        List<RuntimeAppDeployment> deployments = appDeploymentRepository.findAll().stream()
                .filter(deployment -> visibleTenantId.equals(deployment.getTenantId()))
                .filter(deployment -> namePart == null || deployment.getName().toLowerCase().contains(namePart))
                .collect(Collectors.toList());
        // Any sort value other than "name" sorts by creation time.
        Comparator<RuntimeAppDeployment> comparator = "name".equals(sort) ? Comparator.comparing(RuntimeAppDeployment::getName)
                : Comparator.comparing(RuntimeAppDeployment::getCreated);
        // With latest, a deployment stays when no other deployment of the same app was created
        // later, so two created at the same instant both stay.
        List<RuntimeAppDeployment> listed = deployments.stream()
                .filter(deployment -> !Boolean.TRUE.equals(latest) || deployments.stream().noneMatch(other -> other.getAppDefinitionId()
                        .equals(deployment.getAppDefinitionId()) && other.getCreated().after(deployment.getCreated())))
                .collect(Collectors.toList());
        // Any order other than "asc" sorts descending; start and size page the sorted list, with
        // no limit when size is null.
        List<AppDeploymentRepresentation> page = listed.stream().sorted("asc".equalsIgnoreCase(order) ? comparator : comparator.reversed())
                .skip(start != null ? start : 0).limit(size != null ? size : Integer.MAX_VALUE)
                .map(AppDeploymentRepresentation::new).collect(Collectors.toList());
        ResultListDataRepresentation<AppDeploymentRepresentation> result = new ResultListDataRepresentation<>(page);
        // The total counts every match before paging, so clients can page through it.
        result.setTotal((long) listed.size());
        result.setStart(start != null ? start : 0);
        return result;
    }

    public AppDeploymentRepresentation getAppDeployment(Long appDeploymentId) {
        return new AppDeploymentRepresentation(getVisibleAppDeployment(appDeploymentId));
    }

    /**
     * Undeploys: the engine deployment goes, with the runs of its processes.
     */
    public void deleteAppDeployment(Long appDeploymentId) {
        RuntimeAppDeployment deployment = getVisibleAppDeployment(appDeploymentId);
        // Seeing the tenant is not enough to undeploy; the user must also manage it.
        SecurityUtils.checkCurrentUserCanManageTenant(deployment.getTenantId());
        // Passing true makes the engine delete the deployment together with its process instances
        // and history.
        repositoryService.deleteDeployment(deployment.getDeploymentId(), true);
        appDeploymentRepository.delete(deployment);
    }

    /**
     * The zip of the app definition that an engine deployment was made of.
     */
    public void exportAppDefinition(HttpServletResponse response, String deploymentId) throws IOException {
        RuntimeAppDeployment deployment = getRuntimeAppDeploymentEntity(deploymentId, null);
        // The runtime app's visibility is checked before its model is exported.
        appDefinitionService.exportAppDefinition(response, getVisibleAppDefinition(deployment.getAppDefinitionId()).getModelId());
    }

    public AppDeploymentRepresentation getRuntimeAppDeploymentByDeployment(String deploymentId, Long dmnDeploymentId) {
        return new AppDeploymentRepresentation(getRuntimeAppDeploymentEntity(deploymentId, dmnDeploymentId));
    }

    /**
     * Deletes an app definition model, and its runtime apps with their deployments; the models it
     * holds stay.
     */
    public void deleteAppDefinition(Long appDefinitionId) {
        // Called only so that a missing or non-app model throws before anything is deleted.
        modelService.getVisibleModel(appDefinitionId, AbstractModel.MODEL_TYPE_APP);
        modelService.deleteModel(appDefinitionId, false, true);
    }

    /**
     * Deletes the runtime apps of an app definition model, with their deployments.
     */
    public void deleteRuntimeApps(Long modelId) {
        // Runtime apps of every tenant are scanned, with no tenant check.
        for (RuntimeAppDefinition appDefinition : appDefinitionRepository.findAll()) {
            if (modelId.equals(appDefinition.getModelId())) {
                // Each app's deployments are removed from the engine and from the table before the
                // app itself.
                appDeploymentRepository.findByAppDefinitionIdOrderByCreatedDesc(appDefinition.getId()).forEach(deployment -> {
                    repositoryService.deleteDeployment(deployment.getDeploymentId(), true);
                    appDeploymentRepository.delete(deployment);
                });
                appDefinitionRepository.delete(appDefinition);
            }
        }
    }

    protected RuntimeAppDeployment getRuntimeAppDeploymentEntity(String deploymentId, Long dmnDeploymentId) {
        // When both ids are given, deploymentId is used.
        if (deploymentId == null && dmnDeploymentId == null) {
            throw new BadRequestException("Either a deploymentId or a dmnDeploymentId must be provided");
        }
        RuntimeAppDeployment deployment = deploymentId != null ? appDeploymentRepository.findByDeploymentId(deploymentId)
                : appDeploymentRepository.findByDmnDeploymentId(dmnDeploymentId);
        if (deployment == null) {
            throw new NotFoundException("No app deployment found for deployment " + Objects.toString(deploymentId, String.valueOf(dmnDeploymentId)));
        }
        // Reloaded by id so the tenant visibility check applies.
        return getVisibleAppDeployment(deployment.getId());
    }

    protected RuntimeAppDeployment getVisibleAppDeployment(Long appDeploymentId) {
        RuntimeAppDeployment deployment = appDeploymentRepository.findById(appDeploymentId).orElse(null);
        // An unknown id and one in a tenant the user may not see both give NotFound, so the
        // response does not reveal that the record exists.
        if (deployment == null || !SecurityUtils.currentUserCanSeeTenant(deployment.getTenantId())) {
            throw new NotFoundException("No app deployment found with id " + appDeploymentId);
        }
        return deployment;
    }

    protected RuntimeAppDefinition getVisibleAppDefinition(Long appDefinitionId) {
        RuntimeAppDefinition appDefinition = appDefinitionRepository.findById(appDefinitionId).orElse(null);
        if (appDefinition == null || !SecurityUtils.currentUserCanSeeTenant(appDefinition.getTenantId())) {
            throw new NotFoundException("No runtime app found with id " + appDefinitionId);
        }
        return appDefinition;
    }

    protected AppDefinitionRepresentation toRepresentation(RuntimeAppDefinition appDefinition) {
        AppDefinitionRepresentation representation = new AppDefinitionRepresentation(appDefinition);
        List<RuntimeAppDeployment> deployments = appDeploymentRepository.findByAppDefinitionIdOrderByCreatedDesc(appDefinition.getId());
        // The list is ordered newest first, so the first entry is the latest deployment; an app
        // never deployed gets null.
        representation.setDeploymentId(deployments.isEmpty() ? null : deployments.get(0).getDeploymentId());
        return representation;
    }
}
