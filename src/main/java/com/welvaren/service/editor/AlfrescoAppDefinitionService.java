/*
 * Saves, publishes, exports and imports app definitions. An app is a model whose editor JSON lists
 * held process models by id and version. Public methods resolve the app through getApp and end in
 * toRepresentation or result, which load every held model through getHeldVersion. publish
 * validates each held process and the forms its elements point at, and changes nothing unless no
 * error is found. Export collects the needed models in a map keyed by model id. Import reverses
 * this: it creates the models first, then rewrites the ids that point between them, and optionally
 * the user and group ids, before creating or updating the app.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.idm.Group;
import com.welvaren.domain.idm.User;
import com.welvaren.model.editor.AppDefinitionPublishRepresentation;
import com.welvaren.model.editor.AppDefinitionRepresentation;
import com.welvaren.model.editor.AppDefinitionSaveRepresentation;
import com.welvaren.model.editor.AppDefinitionUpdateResultRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.repository.idm.GroupRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.runtime.DecisionTableService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * App definitions: models of the app type whose JSON is {"models": [{"id", "version"}], "icon",
 * "theme", "published"}. Publishing validates the process models the app holds and keeps the
 * version of each that it publishes; the zip of an app holds app-definition.json and, under
 * models/, every model it needs (its processes, with their BPMN under bpmn/, their forms and
 * decision tables), each with the emails and names of the users and groups it names by id.
 */
@Service
@Transactional
public class AlfrescoAppDefinitionService {

    /**
     * Name of the zip entry that holds the app's own JSON; export writes it first and import
     * rejects a zip without it.
     */
    public static final String APP_DEFINITION_ENTRY = "app-definition.json";

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoFormService formService;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    protected DecisionTableService decisionTableService;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected GroupRepository groupRepository;

    /**
     * The held models are shown at the versions the app records, not necessarily their current
     * ones.
     */
    public AppDefinitionRepresentation getAppDefinition(Long modelId) {
        return toRepresentation(getApp(modelId));
    }

    /**
     * Saves the name, description, icon, theme and the models named, at their current versions.
     */
    public AppDefinitionUpdateResultRepresentation updateAppDefinition(Long modelId, AppDefinitionSaveRepresentation updatedModel) {
        Model app = getApp(modelId);
        AppDefinitionRepresentation representation = updatedModel.getAppDefinition();
        // Nothing is saved without an app definition, so the stored JSON is kept.
        if (representation == null) {
            throw new BadRequestException("The app definition is required");
        }
        // The JSON is rebuilt from scratch, so a published flag stored by publish is dropped on
        // every save, until the app is published again.
        ObjectNode json = objectMapper.createObjectNode().put("icon", representation.getIcon()).put("theme", representation.getTheme());
        ArrayNode models = json.putArray("models");
        // A null model list is read as empty, so the app ends up holding no models.
        for (ModelRepresentation held : representation.getModels() != null ? representation.getModels() : List.<ModelRepresentation>of()) {
            Model model = getProcessModel(held.getId());
            // Each held model is pinned at its current version, whatever version the client sent.
            // For example, a client listing model 7 at version 2 while model 7 is at version 4
            // stores version 4.
            models.addObject().put("id", model.getId()).put("version", model.getVersion());
        }
        modelService.saveDefinition(app, representation, json, false, updatedModel.getComment());
        // The save comment is reused as the publish comment, so the save and the publish carry the
        // same text.
        AppDefinitionPublishRepresentation publish = new AppDefinitionPublishRepresentation();
        publish.setComment(updatedModel.getComment());
        // If publishing finds validation errors, result carries them, but the save above has
        // already gone through, since nothing is thrown.
        return updatedModel.isPublish() ? publish(app, publish) : result(app, null);
    }

    /**
     * Publishes the app as stored, so changes the client has not saved are not seen.
     */
    public AppDefinitionUpdateResultRepresentation publishAppDefinition(Long appDefinitionId, AppDefinitionPublishRepresentation publishModel) {
        return publish(getApp(appDefinitionId), publishModel);
    }

    /**
     * Writes the zip of the app and the models it needs.
     */
    public void exportAppDefinition(HttpServletResponse response, Long modelId) throws IOException {
        Model app = getApp(modelId);
        response.setContentType("application/zip");
        // The app's key names the download; for example, an app with key travel gives travel.zip.
        response.setHeader("Content-Disposition", "attachment; filename=" + app.getKey() + ".zip");
        // Closing the stream in try-with-resources finishes the zip by writing its central
        // directory, which a reader needs to open the download.
        try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream())) {
            ObjectNode appNode = (ObjectNode) modelService.readJson(app.getModelEditorJson());
            // Name, key and description are added to the app's JSON only for the export, because
            // saved and imported app JSON does not hold them; import reads them back and strips
            // them again.
            appNode.put("name", app.getName()).put("key", app.getKey()).put("description", app.getDescription());
            addEntry(zip, APP_DEFINITION_ENTRY, appNode.toString());
            // Insertion order puts each process before the forms and decision tables it brings.
            // putIfAbsent writes a model shared by several processes only once.
            Map<Long, AbstractModel> needed = new LinkedHashMap<>();
            for (JsonNode held : appNode.path("models")) {
                AbstractModel process = getHeldVersion(held);
                // The key is the id the app holds, even when the loaded object is a historic
                // version.
                needed.put(held.path("id").asLong(), process);
                // The BPMN comes from the held version, so the file matches the version the app
                // holds.
                addEntry(zip, "bpmn/" + process.getKey() + ".bpmn20.xml", modelService.getBpmnXml(process));
                JsonNode processJson = modelService.getProcessJson(process);
                for (JsonNode element : processJson.path("elements")) {
                    String formKey = element.path("formKey").asText();
                    // Only all-digit form keys name form models by id; others are skipped. For
                    // example, 42 adds model 42, while an empty or textual key adds nothing.
                    if (NumberUtils.isDigits(formKey)) {
                        needed.putIfAbsent(Long.valueOf(formKey), modelService.getVisibleModel(Long.valueOf(formKey)));
                    }
                }
                // Decision tables come both from the keys in the process JSON and from findModels
                // for the held process id. Because putIfAbsent is used, a table reached both ways
                // is written once.
                for (String key : decisionTableService.decisionKeys(processJson)) {
                    Model table = decisionTableService.getDecisionTableModel(key);
                    needed.putIfAbsent(table.getId(), table);
                }
                modelService.findModels(null, null, AbstractModel.MODEL_TYPE_DECISION_TABLE, held.path("id").asLong())
                        .forEach(table -> needed.putIfAbsent(table.getId(), table));
            }
            for (Map.Entry<Long, AbstractModel> model : needed.entrySet()) {
                ObjectNode modelNode = objectMapper.valueToTree(new ModelRepresentation(model.getValue()));
                // Overrides the id with the map key, the id other entries and the app refer to,
                // whatever id the loaded version carries.
                modelNode.put("id", model.getKey());
                modelNode.set("json", modelService.readJson(model.getValue().getModelEditorJson()));
                // Records the email or group name for each id the model names, so that import can
                // map them to this system's users and groups.
                modelNode.set("idm", idmNames(modelNode.get("json")));
                // The file name is not read back by import, which takes the id from the content.
                addEntry(zip, "models/" + model.getKey() + ".json", modelNode.toString());
            }
        }
    }

    /**
     * The request is not read; renewIdmEntries decides whether user and group ids are mapped by
     * email and name.
     */
    public AppDefinitionRepresentation importAppDefinition(HttpServletRequest request, MultipartFile file, boolean renewIdmEntries) {
        return toRepresentation(importApp(file, null, renewIdmEntries));
    }

    /**
     * Imports into the given app, keeping user and group ids as they were exported.
     */
    public AppDefinitionRepresentation importAppDefinitionNewVersion(HttpServletRequest request, MultipartFile file, Long modelId) {
        return toRepresentation(importApp(file, getApp(modelId), false));
    }

    /**
     * Creates a new app and publishes it at once. If validation fails, the models and the app stay
     * created but unpublished, because the errors are returned, not thrown.
     */
    public AppDefinitionUpdateResultRepresentation importAndPublishAppDefinition(HttpServletRequest request, MultipartFile file) {
        return publish(importApp(file, null, false), new AppDefinitionPublishRepresentation());
    }

    public AppDefinitionUpdateResultRepresentation importAndPublishAppDefinitionNewVersion(HttpServletRequest request, MultipartFile file,
            Long appDefinitionId) {
        return publish(importApp(file, getApp(appDefinitionId), false), new AppDefinitionPublishRepresentation());
    }

    /**
     * The version of a held process model that the app holds: the current one, or a historic one
     * once a newer version was saved.
     */
    public AbstractModel getHeldVersion(JsonNode held) {
        // The model loaded is always the visible current one; only the version returned is chosen
        // from its history.
        Model model = modelService.getVisibleModel(held.path("id").asLong());
        // A held entry without a version means the current version.
        int version = held.path("version").asInt(model.getVersion());
        // Example: held version 2 while the model is at 4 searches the history for version 2. If
        // no such version exists, the current model is returned instead.
        return version == model.getVersion() ? model : modelService.getModelHistoryCollection(model, false, history -> history).getData().stream()
                .filter(history -> history.getVersion() == version).findFirst().orElse(model);
    }

    /**
     * Publishes an app whose process models and their forms validate: each process model keeps the
     * version published in its history, and the app becomes a new version.
     */
    protected AppDefinitionUpdateResultRepresentation publish(Model app, AppDefinitionPublishRepresentation publishModel) {
        ObjectNode json = (ObjectNode) modelService.readJson(app.getModelEditorJson());
        List<ValidationErrorRepresentation> errors = new ArrayList<>();
        List<Model> processes = new ArrayList<>();
        // Validates the current version of every held process, not the version the app held
        // before.
        for (JsonNode held : json.path("models")) {
            Model process = modelService.getVisibleModel(held.path("id").asLong());
            JsonNode processJson = modelService.getProcessJson(process);
            // processes keeps the order of the models array, so index i below matches models[i].
            processes.add(process);
            errors.addAll(modelService.validateProcessJson(processJson));
            for (JsonNode element : processJson.path("elements")) {
                // Each all-digit form key must load as a visible form model, and its definition's
                // errors join the process errors.
                if (NumberUtils.isDigits(element.path("formKey").asText())) {
                    errors.addAll(formService.validateFormDefinition(modelService.getFormDefinition(
                            modelService.getVisibleModel(element.path("formKey").asLong(), AbstractModel.MODEL_TYPE_FORM))));
                }
            }
        }
        // With any error nothing is written: no process or app version, and the published flag
        // stays as it was.
        if (!errors.isEmpty()) {
            return result(app, errors);
        }
        // Each version is read before updateModelContent is called on that process, which is saved
        // with its own content under a comment naming the app.
        for (int i = 0; i < processes.size(); i++) {
            ((ObjectNode) json.path("models").get(i)).put("version", processes.get(i).getVersion());
            modelService.updateModelContent(processes.get(i), processes.get(i).getModelEditorJson(), "Published with app " + app.getName(), true);
        }
        // The published flag lives in the app's JSON itself.
        json.put("published", true);
        modelService.updateModelContent(app, json.toString(), publishModel.getComment(), true);
        return result(app, null);
    }

    /**
     * Creates the models of an app's zip, pointing their references at the new models (and, when
     * renewing, the users and groups they name at those of this system), and the app itself, or a
     * new version of the app given.
     */
    protected Model importApp(MultipartFile file, Model app, boolean renewIdmEntries) {
        // Every entry is read whole into memory as UTF-8 text; if an entry name appears twice, the
        // later content wins.
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(file.getInputStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Read errors become a bad request carrying the file name and the cause's message.
            throw new BadRequestException("Import failed for " + file.getOriginalFilename() + ", error message " + e.getMessage());
        }
        if (!entries.containsKey(APP_DEFINITION_ENTRY)) {
            throw new BadRequestException("The file " + file.getOriginalFilename() + " is not the zip of an app definition");
        }
        // imported maps each exported id to the model created for it; idmNames keeps each new
        // model's recorded emails and group names for the renewing step.
        Map<Long, Model> imported = new HashMap<>();
        Map<Model, JsonNode> idmNames = new HashMap<>();
        // The HashMap has no order, so models are created in an unspecified order; references are
        // rewritten only after all of them exist.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (entry.getKey().startsWith("models/")) {
                JsonNode modelNode = modelService.readJson(entry.getValue());
                ModelRepresentation representation = objectMapper.convertValue(modelNode, ModelRepresentation.class);
                // Each model is created with its exported JSON unchanged; its ids are rewritten in
                // the second pass.
                imported.put(representation.getId(), modelService.createModel(representation, representation.getModelType(),
                        modelNode.path("json").toString()));
                idmNames.put(imported.get(representation.getId()), modelNode.path("idm"));
            }
        }
        // Second pass: with every new id known, the form references in elements and steps are
        // pointed at the new models.
        for (Model model : imported.values()) {
            JsonNode json = modelService.readJson(model.getModelEditorJson());
            json.path("elements").forEach(element -> replaceId((ObjectNode) element, "formKey", imported));
            json.path("steps").forEach(step -> replaceId((ObjectNode) step, "formId", imported));
            if (renewIdmEntries) {
                replaceIdmEntries(json, (group, value) -> renewIdmEntry(group, value, idmNames.get(model)));
            }
            model.setModelEditorJson(json.toString());
            // A reference into the zip follows the new id, otherwise it is cleared. For example,
            // reference 9 with model 9 imported as 31 becomes 31, and reference 9 with no model 9
            // in the zip becomes null.
            model.setReferenceId(imported.containsKey(model.getReferenceId()) ? imported.get(model.getReferenceId()).getId() : null);
        }

        ObjectNode appNode = (ObjectNode) modelService.readJson(entries.get(APP_DEFINITION_ENTRY));
        // Every model the app holds must be in the zip; each is re-pointed at its new id and
        // version.
        for (JsonNode held : appNode.path("models")) {
            Model model = imported.get(held.path("id").asLong());
            if (model == null) {
                throw new BadRequestException("The zip lacks model " + held.path("id").asLong() + " of its app definition");
            }
            ((ObjectNode) held).put("id", model.getId()).put("version", model.getVersion());
        }
        // An imported app starts unpublished.
        appNode.remove("published");
        // Name, key and description are read into the representation before they are removed, so
        // the model gets them while the stored JSON does not.
        ModelRepresentation representation = objectMapper.convertValue(appNode, ModelRepresentation.class);
        for (String field : List.of("name", "key", "description")) {
            appNode.remove(field);
        }
        // Without a given app, a new app model is created; otherwise the given app is saved with
        // the imported JSON and a comment naming the file.
        if (app == null) {
            return modelService.createModel(representation, AbstractModel.MODEL_TYPE_APP, appNode.toString());
        }
        return modelService.saveDefinition(app, representation, appNode, true, "Imported " + file.getOriginalFilename());
    }

    /**
     * Replaces an all-digit id with the id of the model created for it. For example, formKey 15
     * with model 15 imported as 88 becomes 88, while a key that is not numeric or not in the zip
     * stays.
     */
    protected void replaceId(ObjectNode node, String field, Map<Long, Model> imported) {
        String value = node.path(field).asText();
        if (NumberUtils.isDigits(value) && imported.containsKey(Long.valueOf(value))) {
            node.put(field, imported.get(Long.valueOf(value)).getId().toString());
        }
    }

    /**
     * The emails of the users and the names of the groups that a model's JSON names by id:
     * {"users": {id: email}, "groups": {id: name}}.
     */
    protected ObjectNode idmNames(JsonNode json) {
        ObjectNode idmNames = objectMapper.createObjectNode();
        ObjectNode users = idmNames.putObject("users");
        ObjectNode groups = idmNames.putObject("groups");
        // Works on a copy because replaceIdmEntries writes every field back rejoined and trimmed,
        // which would alter the exported JSON.
        replaceIdmEntries(json.deepCopy(), (group, value) -> {
            // Only numeric values are looked up, and ids with no user or group here are left out
            // of the maps.
            if (NumberUtils.isDigits(value)) {
                (group ? groupRepository.findById(Long.valueOf(value)).map(Group::getName) : userRepository.findById(Long.valueOf(value)).map(User::getEmail))
                        .ifPresent(name -> (group ? groups : users).put(value, name));
            }
            // Returning the value unchanged makes the walk a lookup only.
            return value;
        });
        return idmNames;
    }

    /**
     * Hands each user or group that the elements and steps of a model's JSON name (assignee,
     * candidateUsers, candidateGroups: lists split at commas) to the function, with whether it is a
     * group, and puts back what it answers.
     */
    protected void replaceIdmEntries(JsonNode json, BiFunction<Boolean, String, String> replacement) {
        // Only the elements and steps arrays are walked, and in each only these three attributes;
        // other fields stay as they are.
        for (String holders : List.of("elements", "steps")) {
            for (JsonNode node : json.path(holders)) {
                for (String attribute : List.of("assignee", "candidateUsers", "candidateGroups")) {
                    // An absent or null attribute is skipped, so no empty string is written in its
                    // place.
                    if (node.hasNonNull(attribute)) {
                        // Example: candidateUsers 3, 5 calls the function with false and 3, then
                        // false and 5, and is written back as 3,5; spaces after commas are lost
                        // even when nothing is replaced.
                        boolean group = attribute.equals("candidateGroups");
                        ((ObjectNode) node).put(attribute, Arrays.stream(node.get(attribute).asText().split(","))
                                .map(value -> replacement.apply(group, value.trim())).collect(Collectors.joining(",")));
                    }
                }
            }
        }
    }

    /**
     * The id of the user with the email, or of the current tenant's group with the name, that the
     * export recorded for the id given; the email or name itself when there is none here, and the
     * value unchanged when the export recorded nothing for it.
     */
    protected String renewIdmEntry(boolean group, String value, JsonNode idmNames) {
        // Looks the id up under the groups or users names that the export recorded for this model.
        JsonNode name = idmNames.path(group ? "groups" : "users").path(value);
        if (name.isMissingNode()) {
            // When the export recorded nothing for the id, the value is kept as it is.
            return value;
        }
        // Groups are matched by exact name among the groups of the signed-in user's tenant, and
        // the first match wins; users are matched by email ignoring case. The group branch needs a
        // signed-in user.
        Optional<Long> id = group ? groupRepository.findByTenantId(SecurityUtils.getCurrentUserObject().getTenantId()).stream()
                .filter(candidate -> candidate.getName().equals(name.asText())).map(Group::getId).findFirst()
                : Optional.ofNullable(userRepository.findByEmailIgnoreCase(name.asText())).map(User::getId);
        // With no match, the name or email itself is stored; for example, user id 12 recorded with
        // an email that no user here has becomes that email.
        return id.map(String::valueOf).orElse(name.asText());
    }

    protected AppDefinitionUpdateResultRepresentation result(Model app, List<ValidationErrorRepresentation> errors) {
        AppDefinitionUpdateResultRepresentation result = new AppDefinitionUpdateResultRepresentation();
        result.setAppDefinition(toRepresentation(app));
        // A null error list means success; any list given, even an empty one, marks the result as
        // failed.
        if (errors != null) {
            result.setError(true);
            result.setMessage("The app definition holds models that do not validate");
            result.setErrors(errors);
        }
        return result;
    }

    protected AppDefinitionRepresentation toRepresentation(Model app) {
        AppDefinitionRepresentation representation = new AppDefinitionRepresentation(app);
        JsonNode json = modelService.readJson(app.getModelEditorJson());
        // A missing icon or theme gives null rather than an empty string.
        representation.setIcon(json.path("icon").asText(null));
        representation.setTheme(json.path("theme").asText(null));
        List<ModelRepresentation> models = new ArrayList<>();
        for (JsonNode held : json.path("models")) {
            // Each held model is shown at the version the app holds, under the id the app holds.
            ModelRepresentation model = new ModelRepresentation(getHeldVersion(held));
            model.setId(held.path("id").asLong());
            models.add(model);
        }
        representation.setModels(models);
        return representation;
    }

    protected Model getApp(Long modelId) {
        return modelService.getVisibleModel(modelId, AbstractModel.MODEL_TYPE_APP);
    }

    protected Model getProcessModel(Long modelId) {
        Model model = modelService.getVisibleModel(modelId);
        modelService.getProcessJson(model);
        return model;
    }

    /**
     * The entry is left open; the next putNextEntry or closing the stream closes it.
     */
    protected void addEntry(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
    }
}
