/*
 * Keeps editor models per tenant: it creates, imports, duplicates, updates and deletes them,
 * versions their content into a history table, and stores comments on them. Nearly every public
 * entry point first calls getVisibleModel, which throws NotFoundException for a missing model or
 * one outside the caller's tenant that currentUserCanManageTenant does not accept. Content is
 * editor JSON held as text; process models (BPMN) are used as is, while step models (KICKSTART)
 * are first turned into a linear process by toProcessJson, and either can then be validated, drawn
 * as a PNG or converted to BPMN 2.0 XML. Content changes go through updateModelContent, which
 * archives the current version first when asked to.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.editor.ModelComment;
import com.welvaren.domain.editor.ModelHistory;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelCommentRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.repository.editor.ModelCommentRepository;
import com.welvaren.repository.editor.ModelHistoryRepository;
import com.welvaren.repository.editor.ModelRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

/**
 * Models of every type, their versions, editor JSON and comments, and what process models turn
 * into: BPMN 2.0 XML, a thumbnail and validation errors. A user sees the models of their tenant,
 * and an administrator those of the tenants they manage.
 */
@Service
@Transactional
public class AlfrescoModelService {

    /** What a new model of each type starts with. */
    protected static final Map<Integer, String> EMPTY_MODEL_JSON = Map.of(AbstractModel.MODEL_TYPE_BPMN, "{\"elements\":[]}",
            AbstractModel.MODEL_TYPE_KICKSTART, "{\"steps\":[]}", AbstractModel.MODEL_TYPE_FORM, "{\"fields\":[]}");

    /**
     * Models, their history rows and their comments are kept in three repositories, and
     * deleteModel clears all three.
     */
    @Autowired
    protected ModelRepository modelRepository;

    @Autowired
    protected ModelHistoryRepository modelHistoryRepository;

    @Autowired
    protected ModelCommentRepository modelCommentRepository;

    @Autowired
    protected BpmnJsonConverter bpmnJsonConverter;

    @Autowired
    protected ProcessDiagramGenerator processDiagramGenerator;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    @Lazy
    protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

    /**
     * @param sort modifiedDesc (the default), modifiedAsc, nameAsc or nameDesc
     */
    public ResultListDataRepresentation<ModelRepresentation> getModels(String filter, String sort, Integer modelType, Long referenceId) {
        return new ResultListDataRepresentation<>(findModels(filter, sort, modelType, referenceId).stream().map(ModelRepresentation::new)
                .collect(Collectors.toList()));
    }

    /**
     * The models of the current user's tenant, as {@link #getModels} lists them.
     */
    public List<Model> findModels(String filter, String sort, Integer modelType, Long referenceId) {
        // Filtering and sorting happen in memory after the tenant and type query; a null type
        // means process models, a null filter keeps every name, and the filter otherwise matches
        // any part of the name, ignoring case.
        return modelRepository.findByTenantIdAndModelType(getCurrentTenantId(), modelType != null ? modelType : AbstractModel.MODEL_TYPE_BPMN).stream()
                .filter(model -> filter == null || StringUtils.containsIgnoreCase(model.getName(), filter))
                .filter(model -> referenceId == null || referenceId.equals(model.getReferenceId()))
                .sorted(order(sort))
                .collect(Collectors.toList());
    }

    public ModelRepresentation createModel(ModelRepresentation modelRepresentation) {
        int modelType = modelRepresentation.getModelType() != null ? modelRepresentation.getModelType() : AbstractModel.MODEL_TYPE_BPMN;
        // Types without an entry in EMPTY_MODEL_JSON start with an empty object "{}".
        return new ModelRepresentation(createModel(modelRepresentation, modelType, EMPTY_MODEL_JSON.getOrDefault(modelType, "{}")));
    }

    /**
     * @param sort modifiedDesc (the default), modifiedAsc, nameAsc or nameDesc
     */
    public static Comparator<AbstractModel> order(String sort) {
        // Only a prefix and a suffix are read: "nameDesc" sorts by name ignoring case and
        // reversed, while null gives newest first and an unknown value such as "foo" falls back to
        // oldest first.
        Comparator<AbstractModel> order = sort != null && sort.startsWith("name")
                ? Comparator.comparing(AbstractModel::getName, String.CASE_INSENSITIVE_ORDER) : Comparator.comparing(AbstractModel::getLastUpdated);
        return sort == null || sort.endsWith("Desc") ? order.reversed() : order;
    }

    /**
     * Creates a model of the type given in the current user's tenant; the key defaults to the name.
     */
    public Model createModel(ModelRepresentation modelRepresentation, int modelType, String json) {
        if (StringUtils.isEmpty(modelRepresentation.getName())) {
            throw new BadRequestException("A model name is required");
        }
        Model model = new Model();
        model.setName(modelRepresentation.getName());
        // The default key strips every character outside letters, digits and underscore: the name
        // "Order Review!" gives "modelOrderReview".
        model.setKey(StringUtils.isNotEmpty(modelRepresentation.getKey()) ? modelRepresentation.getKey()
                : "model" + modelRepresentation.getName().replaceAll("\\W", ""));
        model.setDescription(modelRepresentation.getDescription());
        model.setModelType(modelType);
        model.setReferenceId(modelRepresentation.getReferenceId());
        // A new model starts at version 1 with no history, and created and lastUpdated share one
        // Date.
        model.setVersion(1);
        model.setTenantId(getCurrentTenantId());
        model.setCreated(new Date());
        model.setCreatedBy(SecurityUtils.getCurrentUserId());
        model.setLastUpdated(model.getCreated());
        model.setLastUpdatedBy(model.getCreatedBy());
        model.setModelEditorJson(json);
        return modelRepository.save(model);
    }

    /**
     * Makes a new process model of a .bpmn or .bpmn20.xml file.
     */
    public ModelRepresentation importProcessModel(MultipartFile file) {
        ObjectNode json = readBpmnFile(file);
        ModelRepresentation modelRepresentation = new ModelRepresentation();
        // The converted process id becomes the key, and the name falls back to that id when the
        // file's process has no name.
        modelRepresentation.setKey(json.path("id").asText());
        modelRepresentation.setName(StringUtils.defaultIfEmpty(json.path("name").asText(), json.path("id").asText()));
        return new ModelRepresentation(createModel(modelRepresentation, AbstractModel.MODEL_TYPE_BPMN, json.toString()));
    }

    public ModelRepresentation duplicateModel(Long modelId, ModelRepresentation modelRepresentation) {
        Model source = getVisibleModel(modelId);
        // The copy belongs to the same parent as its source, while its name, and the key if given,
        // come from the request, so a request without a name is refused by createModel.
        modelRepresentation.setReferenceId(source.getReferenceId());
        if (StringUtils.isEmpty(modelRepresentation.getDescription())) {
            modelRepresentation.setDescription(source.getDescription());
        }
        // Only the current content is copied; the copy starts again at version 1 without the
        // source's history or comments.
        return new ModelRepresentation(createModel(modelRepresentation, source.getModelType(), source.getModelEditorJson()));
    }

    public ModelRepresentation getModel(Long modelId, Boolean includePermissions) {
        ModelRepresentation representation = new ModelRepresentation(getVisibleModel(modelId));
        if (Boolean.TRUE.equals(includePermissions)) {
            // Any model that passes getVisibleModel is reported as writable.
            representation.setPermission("write");
        }
        return representation;
    }

    public byte[] getModelThumbnail(Long modelId) {
        // getProcessJson refuses models that are not process or step models with a 400.
        return processDiagramGenerator.generatePng(getProcessJson(getVisibleModel(modelId)), Set.of());
    }

    public ModelRepresentation importNewVersion(Long modelId, MultipartFile file) {
        Model model = getVisibleModel(modelId);
        if (model.getModelType() != AbstractModel.MODEL_TYPE_BPMN) {
            throw new BadRequestException("Only a process model takes a BPMN file");
        }
        ObjectNode json = readBpmnFile(file);
        // The current version is archived first, and the comment records the uploaded file name,
        // e.g. "Imported order.bpmn".
        return new ModelRepresentation(updateModelContent(model, json.toString(), "Imported " + file.getOriginalFilename(), true));
    }

    /**
     * Changes the name, key and description; the content stays.
     */
    public ModelRepresentation updateModel(Long modelId, ModelRepresentation updatedModel) {
        Model model = getVisibleModel(modelId);
        // An empty name or key leaves the old one, but the description is always replaced, so
        // leaving it out clears it.
        if (StringUtils.isNotEmpty(updatedModel.getName())) {
            model.setName(updatedModel.getName());
        }
        if (StringUtils.isNotEmpty(updatedModel.getKey())) {
            model.setKey(updatedModel.getKey());
        }
        model.setDescription(updatedModel.getDescription());
        model.setLastUpdated(new Date());
        model.setLastUpdatedBy(SecurityUtils.getCurrentUserId());
        return new ModelRepresentation(model);
    }

    /**
     * Deletes the model with its history and comments.
     *
     * @param cascade also deletes the models that belong to it, such as the forms of a process
     * @param deleteRuntimeApp also deletes the runtime apps of an app definition, with their deployments
     */
    public void deleteModel(Long modelId, Boolean cascade, Boolean deleteRuntimeApp) {
        Model model = getVisibleModel(modelId);
        // Runtime apps are removed only for app models and only when asked, before the model rows
        // go.
        if (Boolean.TRUE.equals(deleteRuntimeApp) && Objects.equals(model.getModelType(), AbstractModel.MODEL_TYPE_APP)) {
            runtimeAppDefinitionService.deleteRuntimeApps(modelId);
        }
        if (Boolean.TRUE.equals(cascade)) {
            // Children are those whose referenceId is this model; each is deleted the same way
            // with cascade on, so a whole tree goes before its root.
            modelRepository.findByReferenceId(modelId).forEach(child -> deleteModel(child.getId(), true, deleteRuntimeApp));
        }
        // History and comments are deleted before the model itself.
        modelHistoryRepository.deleteAll(modelHistoryRepository.findByModelIdOrderByVersionDesc(modelId));
        modelCommentRepository.deleteAll(modelCommentRepository.findByModelIdOrderByCreatedAsc(modelId));
        modelRepository.delete(model);
    }

    public ObjectNode getModelJSON(Long modelId) {
        Model model = getVisibleModel(modelId);
        // The model's id, name, key and description are written over any keys of the same name in
        // the stored content.
        ObjectNode json = (ObjectNode) readJson(model.getModelEditorJson());
        json.put("modelId", model.getId());
        json.put("name", model.getName());
        json.put("key", model.getKey());
        json.put("description", model.getDescription());
        return json;
    }

    /**
     * Saves the editor's form values: json (the model's JSON as text), name, description, and
     * newversion=true with a comment to keep the current version in the history.
     */
    public ModelRepresentation saveModel(Long modelId, MultiValueMap<String, String> values) {
        Model model = getVisibleModel(modelId);
        if (StringUtils.isNotEmpty(values.getFirst("name"))) {
            model.setName(values.getFirst("name"));
        }
        // Unlike the name, a description that is sent but empty is stored, which clears it.
        if (values.containsKey("description")) {
            model.setDescription(values.getFirst("description"));
        }
        String json = values.getFirst("json");
        // Parsed only to reject bad JSON, or a missing json value, with a 400 before anything is
        // stored; the text itself is saved unchanged.
        readJson(json);
        return new ModelRepresentation(updateModelContent(model, json, values.getFirst("comment"),
                Boolean.parseBoolean(values.getFirst("newversion"))));
    }

    /**
     * Replaces the content of a model; a new version first moves the current one into the history.
     */
    public Model updateModelContent(Model model, String json, String comment, boolean newVersion) {
        // The history row is written before the JSON and version change, so it records the
        // outgoing content; e.g. a model at version 3 leaves version 3 in the history and becomes
        // version 4.
        if (newVersion) {
            ModelHistory history = new ModelHistory();
            history.copyFrom(model);
            history.setModelId(model.getId());
            modelHistoryRepository.save(history);
            model.setVersion(model.getVersion() + 1);
        }
        model.setModelEditorJson(json);
        // The comment is replaced on every save, even with null.
        model.setComment(comment);
        model.setLastUpdated(new Date());
        model.setLastUpdatedBy(SecurityUtils.getCurrentUserId());
        return model;
    }

    /**
     * Checks the saved content of a model, or the json form value when given.
     */
    public List<ValidationErrorRepresentation> validateModel(Long modelId, MultiValueMap<String, String> values) {
        Model model = getVisibleModel(modelId);
        // Unsaved editor content is checked when sent, so the editor can validate before saving.
        String json = values != null && values.getFirst("json") != null ? values.getFirst("json") : model.getModelEditorJson();
        if (model.getModelType() == AbstractModel.MODEL_TYPE_BPMN) {
            return validateProcessJson(readJson(json));
        }
        if (model.getModelType() == AbstractModel.MODEL_TYPE_KICKSTART) {
            // Step models are checked as the process they generate, so errors point at the
            // generated ids such as "step0" or "end".
            return validateProcessJson(toProcessJson(readJson(json)));
        }
        // Models of any other type have nothing checked and get an empty list.
        return new ArrayList<>();
    }

    /**
     * @param includeLatestVersion puts the current version first
     */
    public ResultListDataRepresentation<ModelRepresentation> getModelHistoryCollection(Long modelId, Boolean includeLatestVersion) {
        return getModelHistoryCollection(getVisibleModel(modelId), includeLatestVersion, ModelRepresentation::new);
    }

    public <T> ResultListDataRepresentation<T> getModelHistoryCollection(Model model, Boolean includeLatestVersion,
            Function<AbstractModel, T> representation) {
        List<T> versions = new ArrayList<>();
        if (Boolean.TRUE.equals(includeLatestVersion)) {
            versions.add(representation.apply(model));
        }
        // Archived versions follow, newest version first, after the current one when that was
        // requested.
        modelHistoryRepository.findByModelIdOrderByVersionDesc(model.getId()).forEach(history -> versions.add(representation.apply(history)));
        return new ResultListDataRepresentation<>(versions);
    }

    public ModelRepresentation getProcessModelHistory(Long modelId, Long modelHistoryId) {
        return new ModelRepresentation(getModelHistory(modelId, modelHistoryId));
    }

    public void getProcessModelBpmn20Xml(HttpServletResponse response, Long processModelId) throws IOException {
        writeBpmn20Xml(response, getVisibleModel(processModelId));
    }

    public void getHistoricProcessModelBpmn20Xml(HttpServletResponse response, Long processModelId, Long processModelHistoryId)
            throws IOException {
        writeBpmn20Xml(response, getModelHistory(processModelId, processModelHistoryId));
    }

    /**
     * @param latestFirst newest first; else oldest first
     */
    public ResultListDataRepresentation<ModelCommentRepresentation> getModelComments(Long modelId, Boolean latestFirst) {
        return getModelComments(getVisibleModel(modelId), latestFirst, ModelCommentRepresentation::new);
    }

    public <T> ResultListDataRepresentation<T> getModelComments(Model model, Boolean latestFirst, Function<ModelComment, T> representation) {
        // Comments come oldest first unless latestFirst is exactly TRUE.
        return new ResultListDataRepresentation<>((Boolean.TRUE.equals(latestFirst) ? modelCommentRepository.findByModelIdOrderByCreatedDesc(model.getId())
                : modelCommentRepository.findByModelIdOrderByCreatedAsc(model.getId())).stream()
                .map(representation).collect(Collectors.toList()));
    }

    public ModelCommentRepresentation createComment(Long modelId, ModelCommentRepresentation commentRequest) {
        return new ModelCommentRepresentation(createComment(getVisibleModel(modelId), commentRequest.getMessage()));
    }

    public ModelComment createComment(Model model, String message) {
        if (StringUtils.isEmpty(message)) {
            throw new BadRequestException("A comment needs a message");
        }
        // An empty or null message is refused before anything is stored.
        return modelCommentRepository.save(new ModelComment(model.getId(), message, SecurityUtils.getCurrentUserId()));
    }

    /**
     * @throws NotFoundException unless the model is in the current user's tenant or one they manage
     */
    public Model getVisibleModel(Long modelId) {
        Model model = modelRepository.findById(modelId).orElse(null);
        // A model in a tenant the user may not see throws the same NotFoundException as one that
        // does not exist, so the two cannot be told apart.
        if (model == null || (!Objects.equals(model.getTenantId(), getCurrentTenantId()) && !SecurityUtils.currentUserCanManageTenant(model.getTenantId()))) {
            throw new NotFoundException("No model found with id " + modelId);
        }
        return model;
    }

    public ModelHistory getModelHistory(Long modelId, Long modelHistoryId) {
        getVisibleModel(modelId);
        // A history id that exists but belongs to another model is also reported as not found.
        return modelHistoryRepository.findById(modelHistoryId).filter(history -> history.getModelId().equals(modelId))
                .orElseThrow(() -> new NotFoundException("Model " + modelId + " has no version with id " + modelHistoryId));
    }

    /**
     * The BPMN 2.0 XML of a process or step model, whose process id is the model's key.
     */
    public String getBpmnXml(AbstractModel model) {
        // Throws BadRequestException for any model that is not a process or step model.
        return bpmnJsonConverter.toBpmnXml(model.getKey(), model.getName(), getProcessJson(model));
    }

    /**
     * The process that a process or step model stands for, as editor JSON.
     */
    public JsonNode getProcessJson(AbstractModel model) {
        // Only process and step models have a process; asking for another type is a 400.
        if (!Objects.equals(model.getModelType(), AbstractModel.MODEL_TYPE_BPMN) && !Objects.equals(model.getModelType(), AbstractModel.MODEL_TYPE_KICKSTART)) {
            throw new BadRequestException("Model " + model.getId() + " is not a process model");
        }
        JsonNode json = readJson(model.getModelEditorJson());
        return model.getModelType() == AbstractModel.MODEL_TYPE_KICKSTART ? toProcessJson(json) : json;
    }

    /**
     * The process that a step model's steps stand for: a start event, a user task for each step
     * in a row, and an end event.
     */
    public JsonNode toProcessJson(JsonNode stepJson) {
        ObjectNode json = objectMapper.createObjectNode();
        ArrayNode elements = json.putArray("elements");
        String previous = "start";
        // The events are 30 high at y 115 and the tasks 80 high at y 90, so all share the centre
        // line y 130.
        elements.addObject().put("id", previous).put("type", "StartEvent").put("x", 30).put("y", 115).put("width", 30).put("height", 30);
        int index = 0;
        for (JsonNode step : stepJson.path("steps")) {
            // A step without an id is named by its position, so the third step becomes "step2".
            String id = step.path("id").asText("step" + index);
            ObjectNode task = elements.addObject().put("id", id).put("type", "UserTask").put("name", step.path("name").asText(null))
                    .put("x", 110 + 150 * index).put("y", 90).put("width", 100).put("height", 80);
            for (String attribute : List.of("assignee", "candidateUsers", "candidateGroups")) {
                if (step.hasNonNull(attribute)) {
                    task.put(attribute, step.get(attribute).asText());
                }
            }
            if (step.hasNonNull("formId")) {
                // The step's form reference becomes the task's formKey.
                task.put("formKey", step.get("formId").asText());
            }
            // Each task is linked from the element before it, so the elements form one chain; with
            // no steps the start flows straight to the end as "start-end".
            addFlow(elements, previous, id);
            previous = id;
            index++;
        }
        elements.addObject().put("id", "end").put("type", "EndEvent").put("x", 140 + 150 * index).put("y", 115).put("width", 30).put("height", 30);
        addFlow(elements, previous, "end");
        return json;
    }

    /**
     * What keeps a process from running.
     */
    public List<ValidationErrorRepresentation> validateProcessJson(JsonNode json) {
        List<ValidationErrorRepresentation> errors = new ArrayList<>();
        Map<String, JsonNode> elementsById = new HashMap<>();
        Map<String, List<JsonNode>> outgoing = new HashMap<>();
        Map<String, Integer> incoming = new HashMap<>();
        // A first pass indexes every element by id, so a flow may refer to an element listed after
        // it.
        for (JsonNode element : json.path("elements")) {
            elementsById.put(element.path("id").asText(), element);
        }
        for (JsonNode element : json.path("elements")) {
            String type = element.path("type").asText();
            if (!BpmnJsonConverter.ELEMENT_TYPES.contains(type)) {
                errors.add(error(element, "Unknown element type " + type));
            } else if (BpmnJsonConverter.SEQUENCE_FLOW.equals(type)) {
                if (!elementsById.containsKey(element.path("sourceRef").asText())) {
                    errors.add(error(element, "The flow comes from nowhere"));
                }
                if (!elementsById.containsKey(element.path("targetRef").asText())) {
                    errors.add(error(element, "The flow leads nowhere"));
                }
                // Flows are counted even when their ends do not exist, so an element reached only
                // by such a flow still counts as reachable.
                outgoing.computeIfAbsent(element.path("sourceRef").asText(), id -> new ArrayList<>()).add(element);
                incoming.merge(element.path("targetRef").asText(), 1, Integer::sum);
            } else if ("ServiceTask".equals(type) && !element.hasNonNull("delegateExpression")) {
                errors.add(error(element, "The service task names no delegate expression"));
            }
        }
        // Start and end events are looked for among all indexed elements, so each missing one adds
        // one error without an element id.
        if (elementsById.values().stream().noneMatch(element -> "StartEvent".equals(element.path("type").asText()))) {
            errors.add(new ValidationErrorRepresentation(null, null, "The process has no start event"));
        }
        if (elementsById.values().stream().noneMatch(element -> "EndEvent".equals(element.path("type").asText()))) {
            errors.add(new ValidationErrorRepresentation(null, null, "The process has no end event"));
        }
        for (JsonNode element : elementsById.values()) {
            String type = element.path("type").asText();
            List<JsonNode> flows = outgoing.getOrDefault(element.path("id").asText(), List.of());
            // Flows are checked as flows above and are not themselves nodes that need incoming or
            // outgoing flows.
            if (BpmnJsonConverter.SEQUENCE_FLOW.equals(type)) {
                continue;
            }
            if (!"EndEvent".equals(type) && flows.isEmpty()) {
                errors.add(error(element, "Nothing follows this element"));
            }
            if (!"StartEvent".equals(type) && !incoming.containsKey(element.path("id").asText())) {
                errors.add(error(element, "This element cannot be reached"));
            }
            // A gateway with a single outgoing flow needs no condition; with several, every flow
            // but the one named in its default attribute needs a conditionExpression, and any
            // number of failing flows gives one error for the gateway.
            if ("ExclusiveGateway".equals(type) && flows.size() > 1 && flows.stream().anyMatch(flow -> !flow.hasNonNull("conditionExpression")
                    && !flow.path("id").asText().equals(element.path("default").asText()))) {
                errors.add(error(element, "Each flow out of this gateway needs a condition, but for its default flow"));
            }
        }
        return errors;
    }

    /**
     * A form model's JSON as a form definition, with the model's id and name.
     */
    public FormDefinitionRepresentation getFormDefinition(AbstractModel formModel) {
        FormDefinitionRepresentation form = readDefinition(formModel, FormDefinitionRepresentation.class);
        // The stored JSON's id and name are replaced by the model's, so renaming a model renames
        // its form.
        form.setId(formModel.getId());
        form.setName(formModel.getName());
        return form;
    }

    /**
     * A model's JSON as the class that its type stands for.
     */
    public <T> T readDefinition(AbstractModel model, Class<T> definitionType) {
        try {
            return objectMapper.readValue(model.getModelEditorJson(), definitionType);
        } catch (JsonProcessingException e) {
            // Stored content that cannot be parsed is a server error, not a bad request.
            throw new InternalServerErrorException("The content of model " + model.getId() + " cannot be read");
        }
    }

    /**
     * @throws NotFoundException unless the model is visible and of the type
     */
    public Model getVisibleModel(Long modelId, int modelType) {
        Model model = getVisibleModel(modelId);
        if (model.getModelType() != modelType) {
            throw new NotFoundException("No model of type " + modelType + " found with id " + modelId);
        }
        return model;
    }

    /**
     * A historic version of a visible model of the type, by its own id.
     */
    public ModelHistory getVisibleModelHistory(Long modelHistoryId, int modelType) {
        // The version is found by its own id first, then its model is checked for visibility and
        // type, so a foreign or wrong-typed version throws NotFoundException.
        ModelHistory history = modelHistoryRepository.findById(modelHistoryId)
                .orElseThrow(() -> new NotFoundException("No model version found with id " + modelHistoryId));
        getVisibleModel(history.getModelId(), modelType);
        return history;
    }

    /**
     * Saves a model's definition, with the name and description given when they are.
     */
    public Model saveDefinition(Model model, ModelRepresentation representation, Object definition, boolean newVersion, String comment) {
        // A null definition is refused with a 400 before the model is touched.
        if (definition == null) {
            throw new BadRequestException("The model's definition is required");
        }
        if (StringUtils.isNotEmpty(representation.getName())) {
            model.setName(representation.getName());
        }
        // Unlike the name, an empty description is stored; only null keeps the old one.
        if (representation.getDescription() != null) {
            model.setDescription(representation.getDescription());
        }
        return updateModelContent(model, toJson(definition), comment, newVersion);
    }

    /**
     * Makes a new model of the type of an uploaded JSON file that holds a model's name, key,
     * description and, in the field given, its definition.
     */
    public Model importModel(MultipartFile file, int modelType, String definitionField) {
        JsonNode json;
        try {
            json = objectMapper.readTree(file.getBytes());
        } catch (IOException e) {
            throw new BadRequestException("Import failed for " + file.getOriginalFilename() + ", error message " + e.getMessage());
        }
        // The definition must be a JSON object; a missing field or one holding any other JSON
        // value is refused with a 400.
        if (!json.path(definitionField).isObject()) {
            throw new BadRequestException("The file " + file.getOriginalFilename() + " holds no " + definitionField);
        }
        ModelRepresentation representation = objectMapper.convertValue(json, ModelRepresentation.class);
        // The reference is dropped, so an imported model never attaches to an existing parent.
        representation.setReferenceId(null);
        // The definition is stored as its own JSON text; name, key and description come from the
        // rest of the file through createModel, which requires a name.
        return createModel(representation, modelType, json.get(definitionField).toString());
    }

    /**
     * Sends a representation as a JSON file named after the model.
     */
    public void writeJsonFile(HttpServletResponse response, AbstractModel model, Object representation) {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // The download file is named after the model key, e.g. "order.json".
        response.setHeader("Content-Disposition", "attachment; filename=" + model.getKey() + ".json");
        try {
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(response.getOutputStream(), representation);
        } catch (IOException e) {
            throw new InternalServerErrorException("The model could not be exported");
        }
    }

    public String toJson(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new InternalServerErrorException("The model could not be written: " + e.getMessage());
        }
    }

    public JsonNode readJson(String json) {
        try {
            return objectMapper.readTree(json);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new BadRequestException("The model JSON cannot be read: " + e.getMessage());
        }
    }

    protected void writeBpmn20Xml(HttpServletResponse response, AbstractModel model) throws IOException {
        // The XML is built before any header is set, so a model that cannot be converted fails
        // before the response is touched.
        String xml = getBpmnXml(model);
        response.setContentType("application/xml");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=" + model.getKey() + ".bpmn20.xml");
        response.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
    }

    protected ObjectNode readBpmnFile(MultipartFile file) {
        String fileName = file.getOriginalFilename();
        // Only the name's ending is checked; the content is left to the converter.
        if (fileName == null || !(fileName.endsWith(".bpmn") || fileName.endsWith(".bpmn20.xml"))) {
            throw new BadRequestException("Invalid file name, only .bpmn and .bpmn20.xml files are supported not " + fileName);
        }
        try (InputStream xml = file.getInputStream()) {
            return bpmnJsonConverter.toJson(xml);
        } catch (IOException e) {
            throw new BadRequestException("Import failed for " + fileName + ", error message " + e.getMessage());
        }
    }

    protected void addFlow(ArrayNode elements, String sourceRef, String targetRef) {
        // The flow id joins both ends, e.g. "step0-step1".
        elements.addObject().put("id", sourceRef + "-" + targetRef).put("type", BpmnJsonConverter.SEQUENCE_FLOW)
                .put("sourceRef", sourceRef).put("targetRef", targetRef);
    }

    protected ValidationErrorRepresentation error(JsonNode element, String problem) {
        // An element without a name gives a null name, not an empty string.
        return new ValidationErrorRepresentation(element.path("id").asText(), element.path("name").asText(null), problem);
    }

    protected Long getCurrentTenantId() {
        // The tenant comes from the current user object, which the tenant checks and the filtering
        // in findModels all rely on.
        return SecurityUtils.getCurrentUserObject().getTenantId();
    }
}
