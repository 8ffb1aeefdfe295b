/*
 * Manages stencil sets, stored as models of the stencil-set type whose key names the editor they
 * serve, through creation, import, versioned saves, zipped export, history restore, comments,
 * script files and sharing. Almost every public entry point first resolves the set through
 * getReadableStencilSet or getWritableStencilSet, so a set the caller may not read answers as not
 * found, and one the caller may read but not change answers as not permitted. Read access comes
 * from canRead: a set with no tenant, the creator, anyone with a share found by
 * isSharedWithCurrentUser, or a manager of the set's tenant. Write access additionally needs the
 * caller to be the creator, to hold a write share or to manage the set's tenant. Versioning,
 * history, comments and JSON parsing are handed to the model service, while shares and script
 * files sit in their own repositories keyed by the set's id.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.editor.ScriptFile;
import com.welvaren.domain.editor.StencilSetShareInfo;
import com.welvaren.domain.idm.Group;
import com.welvaren.model.common.BaseRestActionRepresentation;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.ShareInfoUpdateRepresentation;
import com.welvaren.model.editor.StencilSetCommentRepresentation;
import com.welvaren.model.editor.StencilSetRepresentation;
import com.welvaren.model.editor.StencilSetShareInfoRepresentation;
import com.welvaren.model.editor.stencil.StencilInfoDefinition;
import com.welvaren.repository.editor.ModelCommentRepository;
import com.welvaren.repository.editor.ModelHistoryRepository;
import com.welvaren.repository.editor.ModelRepository;
import com.welvaren.repository.editor.ScriptFileRepository;
import com.welvaren.repository.editor.StencilSetShareInfoRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stencil sets: the stencils that the process, step and form editors offer. They are versioned
 * models of their own type, whose key names their editor. The default sets, shipped with the
 * program, belong to no tenant and are read by everyone; a set is read by its creator, by whom it
 * is shared with and by the administrators of its tenant, and changed by them when they may write.
 */
@Service
@Transactional
public class AlfrescoStencilSetService {

    /**
     * Each editor name doubles as the key of its stencil sets; getStencilSetJson compares it with
     * a set's key to refuse a set that belongs to another editor.
     */
    public static final String PROCESS_EDITOR = "process-editor";
    public static final String STEP_EDITOR = "step-editor";
    public static final String FORM_EDITOR = "form-editor";
    /**
     * The editors createDefaultStencilSets seeds, in this order, and the only types
     * createStencilSet accepts.
     */
    public static final List<String> EDITORS = List.of(PROCESS_EDITOR, STEP_EDITOR, FORM_EDITOR);

    /**
     * The permission a share must carry for isSharedWithCurrentUser to grant writing; any other
     * value, such as the "read" that new shares get by default, grants reading only.
     */
    public static final String PERMISSION_WRITE = "write";
    /**
     * The only action executeStencilSetHistoryAction accepts.
     */
    public static final String ACTION_USE_AS_NEW_VERSION = "useAsNewVersion";

    /**
     * Does the versioning, history, comments and JSON parsing for stencil sets, as for any model.
     */
    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected ModelRepository modelRepository;

    @Autowired
    protected ModelHistoryRepository modelHistoryRepository;

    @Autowired
    protected ModelCommentRepository modelCommentRepository;

    @Autowired
    protected ScriptFileRepository scriptFileRepository;

    /**
     * Share records, each naming a user or a group and a permission, looked up by the set's id.
     */
    @Autowired
    protected StencilSetShareInfoRepository shareInfoRepository;

    /**
     * Used only to read the current user's groups, so that group shares count.
     */
    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected ObjectMapper objectMapper;

    /**
     * Makes the default stencil set of each editor from the resources in stencilsets/, once.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void createDefaultStencilSets() throws IOException {
        // Default sets are the stencil-set models with a null tenant; they are loaded once so each
        // editor's check runs against this list in memory.
        List<Model> defaults = modelRepository.findByTenantIdAndModelType(null, AbstractModel.MODEL_TYPE_STENCIL_SET);
        for (String editor : EDITORS) {
            // Runs on every startup, so this check is what keeps a restart from adding a second
            // default per editor; a default removed later is made again on the next start.
            if (defaults.stream().noneMatch(stencilSet -> editor.equals(stencilSet.getKey()))) {
                Model stencilSet = new Model();
                // For example process-editor becomes the name "Default process editor".
                stencilSet.setName("Default " + editor.replace('-', ' '));
                stencilSet.setKey(editor);
                stencilSet.setModelType(AbstractModel.MODEL_TYPE_STENCIL_SET);
                stencilSet.setVersion(1);
                stencilSet.setCreated(new Date());
                stencilSet.setLastUpdated(stencilSet.getCreated());
                // The editor's resource must be on the classpath, else getInputStream throws and
                // the IOException leaves this method. Reading the tree and writing it back stores
                // the file as compact JSON.
                try (InputStream json = new ClassPathResource("stencilsets/" + editor + ".json").getInputStream()) {
                    stencilSet.setModelEditorJson(objectMapper.readTree(json).toString());
                }
                // Saved straight through the repository at version 1, with creation and update
                // time equal.
                modelRepository.save(stencilSet);
            }
        }
    }

    /**
     * @param filter myStencilSets (created by the current user), sharedWithMe, or null for all
     * @param sort as for models
     * @param filterText a part of the name
     */
    public ResultListDataRepresentation<StencilSetRepresentation> getStencilSets(String filter, String sort, String filterText) {
        // Read once so the filters compare every set with the same user.
        Long userId = SecurityUtils.getCurrentUserId();
        // Starts from all readable sets, and each filter only applies when its option is given:
        // myStencilSets keeps sets the caller created, sharedWithMe those with a user or group
        // share of any permission, and filterText those whose name holds it, ignoring case. The
        // sort order comes from the model service.
        return toResultList(getReadableStencilSets().stream()
                .filter(stencilSet -> !"myStencilSets".equals(filter) || userId.equals(stencilSet.getCreatedBy()))
                .filter(stencilSet -> !"sharedWithMe".equals(filter) || isSharedWithCurrentUser(stencilSet, false))
                .filter(stencilSet -> filterText == null || StringUtils.containsIgnoreCase(stencilSet.getName(), filterText))
                .sorted(AlfrescoModelService.order(sort)).collect(Collectors.toList()));
    }

    /**
     * Process-editor sets the caller may read, sorted by name ascending.
     */
    public ResultListDataRepresentation<StencilSetRepresentation> getAvailableStencilSets() {
        return getAvailableStencilSets(PROCESS_EDITOR);
    }

    public ResultListDataRepresentation<StencilSetRepresentation> getAvailableFormStencilSets() {
        return getAvailableStencilSets(FORM_EDITOR);
    }

    /**
     * Creates a stencil set of {"name", "description", "type" (its editor, process-editor by
     * default), "json" (its stencils, the default set's when left out)}.
     */
    public StencilSetRepresentation createStencilSet(ObjectNode stencilSetNode) {
        // asText with a default yields PROCESS_EDITOR when "type" is absent or null.
        String editor = stencilSetNode.path("type").asText(PROCESS_EDITOR);
        // Checked first, so an unknown editor fails before any default set is looked up.
        if (!EDITORS.contains(editor)) {
            throw new BadRequestException("A stencil set is for one of the editors " + EDITORS + ", not " + editor);
        }
        // Without "json" the stencils are copied from the tenant-free default set whose key is the
        // editor; orElseThrow throws NoSuchElementException when no such default exists yet, as
        // before createDefaultStencilSets has run.
        JsonNode json = stencilSetNode.hasNonNull("json") ? stencilSetNode.get("json")
                : modelService.readJson(modelRepository.findByTenantIdAndModelType(null, AbstractModel.MODEL_TYPE_STENCIL_SET).stream()
                        .filter(stencilSet -> editor.equals(stencilSet.getKey())).findFirst().orElseThrow().getModelEditorJson());
        ModelRepresentation representation = new ModelRepresentation();
        // asText(null) leaves the name and description null when they are absent.
        representation.setName(stencilSetNode.path("name").asText(null));
        // The key is the editor, which getStencilSetJson and the available-set lists filter on.
        representation.setKey(editor);
        representation.setDescription(stencilSetNode.path("description").asText(null));
        // Creation itself, including owner and version, is left to the model service's
        // createModel.
        return new StencilSetRepresentation(modelService.createModel(representation, AbstractModel.MODEL_TYPE_STENCIL_SET, json.toString()));
    }

    /**
     * Creates a stencil set of an uploaded JSON file, of the shape that createStencilSet takes.
     */
    public StencilSetRepresentation importStencilData(HttpServletRequest request, MultipartFile file) {
        try {
            // A root that parses but is not an object, such as an array, is refused next; parse
            // errors come as IOException and turn into a bad request.
            JsonNode stencilSetNode = objectMapper.readTree(file.getBytes());
            if (!stencilSetNode.isObject()) {
                throw new BadRequestException("The file holds no stencil set");
            }
            // Goes through createStencilSet, so the same editor check and default-stencil fallback
            // apply.
            return createStencilSet((ObjectNode) stencilSetNode);
        } catch (IOException e) {
            throw new BadRequestException("The file is not a stencil set's JSON: " + e.getMessage());
        }
    }

    public StencilInfoDefinition getStencilSetInfo(Long stencilSetId) {
        // The read check makes a missing, non-stencil or unreadable id answer as not found.
        Model stencilSet = getReadableStencilSet(stencilSetId);
        return new StencilInfoDefinition(stencilSet, modelService.readJson(stencilSet.getModelEditorJson()));
    }

    public StencilSetRepresentation getBasicStencilSetInfo(Long stencilSetId) {
        return new StencilSetRepresentation(getReadableStencilSet(stencilSetId));
    }

    public JsonNode getStencilSetForEditor(Long stencilSetId) {
        // Fails with a bad request when the set belongs to another editor; the step and form
        // variants below do the same for theirs.
        return getStencilSetJson(stencilSetId, PROCESS_EDITOR);
    }

    public JsonNode getStencilSetForStepEditor(Long stencilSetId) {
        return getStencilSetJson(stencilSetId, STEP_EDITOR);
    }

    public JsonNode getStencilSetForFormEditor(Long stencilSetId) {
        return getStencilSetJson(stencilSetId, FORM_EDITOR);
    }

    /**
     * Saves a new name and description as a new version.
     */
    public void saveStencilSetInfo(Long stencilSetId, StencilInfoDefinition stencilInfo) {
        // Needs write access. The current stencils are saved unchanged as a new version carrying
        // the comment, and only then are name and description set on the set.
        Model stencilSet = getWritableStencilSet(stencilSetId);
        saveNewVersion(stencilSet, stencilSet.getModelEditorJson(), stencilInfo.getComment());
        // An empty or null name keeps the old one, while the description is always replaced, so a
        // null description clears it.
        if (StringUtils.isNotEmpty(stencilInfo.getName())) {
            stencilSet.setName(stencilInfo.getName());
        }
        stencilSet.setDescription(stencilInfo.getDescription());
    }

    /**
     * Saves the stencils the editor sent as a new version.
     */
    public void saveStencilSetForEditor(Long stencilSetId, StencilInfoDefinition stencilInfo) {
        // Checked before the lookup, so a missing body fails as a bad request whatever the id.
        if (stencilInfo.getJson() == null) {
            throw new BadRequestException("The stencil set's json is required");
        }
        saveNewVersion(getWritableStencilSet(stencilSetId), stencilInfo.getJson().toString(), stencilInfo.getComment());
    }

    public void getStencilSetZip(HttpServletResponse response, Long stencilSetId) throws IOException {
        // The zip's file name uses the id passed in.
        writeZip(response, getReadableStencilSet(stencilSetId), stencilSetId);
    }

    /**
     * Adds a JavaScript file: a controller when its name ends with "Controller", else a library.
     *
     * @return the script file's id, name and type as JSON
     */
    public String addNewScriptFile(Long stencilSetId, String name, MultipartFile file) {
        // Called for its check alone: it throws unless the caller may change the set.
        getWritableStencilSet(stencilSetId);
        if (StringUtils.isEmpty(name)) {
            throw new BadRequestException("A script file needs a name");
        }
        ScriptFile scriptFile = new ScriptFile();
        scriptFile.setStencilSetId(stencilSetId);
        scriptFile.setName(name);
        // For example "ChartController" and "chartcontroller" become controllers, "chartUtils" a
        // library.
        scriptFile.setType(StringUtils.endsWithIgnoreCase(name, "Controller") ? "controller" : "library");
        try {
            // The upload is decoded as UTF-8 and kept as text; an IOException while reading it
            // becomes a server error.
            scriptFile.setContent(new String(file.getBytes(), StandardCharsets.UTF_8));
            scriptFileRepository.save(scriptFile);
            // Written with the mapper so the reply is a JSON object string holding id, name and
            // type.
            return objectMapper.writeValueAsString(Map.of("id", scriptFile.getId(), "name", name, "type", scriptFile.getType()));
        } catch (IOException e) {
            throw new InternalServerErrorException("The script file could not be read");
        }
    }

    public void deleteScriptFile(Long stencilSetId, Long scriptFileId) {
        getWritableStencilSet(stencilSetId);
        // A script file of another set counts as not found, so write access to one set does not
        // reach another set's files.
        ScriptFile scriptFile = scriptFileRepository.findById(scriptFileId).filter(file -> file.getStencilSetId().equals(stencilSetId))
                .orElseThrow(() -> new NotFoundException("Stencil set " + stencilSetId + " has no script file " + scriptFileId));
        scriptFileRepository.delete(scriptFile);
    }

    /**
     * Deletes a stencil set with its versions, comments, share info and script files.
     */
    public void deleteStencilSet(Long stencilSetId) {
        // Dependent records are removed before the model itself.
        Model stencilSet = getWritableStencilSet(stencilSetId);
        scriptFileRepository.deleteAll(scriptFileRepository.findByStencilSetId(stencilSetId));
        shareInfoRepository.deleteAll(shareInfoRepository.findByStencilSetId(stencilSetId));
        // The ordered finders serve only to fetch all versions and comments; their order plays no
        // part in deleting.
        modelHistoryRepository.deleteAll(modelHistoryRepository.findByModelIdOrderByVersionDesc(stencilSetId));
        modelCommentRepository.deleteAll(modelCommentRepository.findByModelIdOrderByCreatedAsc(stencilSetId));
        modelRepository.delete(stencilSet);
    }

    public ResultListDataRepresentation<StencilSetRepresentation> getStencilSetHistoryCollection(Long stencilSetId, Boolean includeLatestVersion) {
        // includeLatestVersion and the list's shape are handled by the model service, which maps
        // each entry through the StencilSetRepresentation constructor.
        return modelService.getModelHistoryCollection(getReadableStencilSet(stencilSetId), includeLatestVersion, StencilSetRepresentation::new);
    }

    public StencilInfoDefinition getStencilSetHistoryInfo(Long stencilSetId, Long stencilHistoryId) {
        // Read access to the set and that the version belongs to it are checked before the
        // stencils are parsed.
        AbstractModel history = getStencilSetHistory(stencilSetId, stencilHistoryId);
        return new StencilInfoDefinition(history, modelService.readJson(history.getModelEditorJson()));
    }

    public void getStencilSetHistoryZip(HttpServletResponse response, Long stencilSetId, Long stencilHistoryId) throws IOException {
        writeZip(response, getStencilSetHistory(stencilSetId, stencilHistoryId), stencilSetId);
    }

    /**
     * useAsNewVersion makes the stencils of the old version the current ones, as a new version.
     */
    public void executeStencilSetHistoryAction(Long stencilSetId, Long stencilSetHistoryId, BaseRestActionRepresentation action) {
        // Any other action is refused before any lookup.
        if (!ACTION_USE_AS_NEW_VERSION.equals(action.getAction())) {
            throw new BadRequestException("Unknown action " + action.getAction());
        }
        // Fetching the version needs read access, the save needs write access; the old JSON
        // becomes a new version with a comment such as "Restored version 3".
        AbstractModel history = getStencilSetHistory(stencilSetId, stencilSetHistoryId);
        saveNewVersion(getWritableStencilSet(stencilSetId), history.getModelEditorJson(), "Restored version " + history.getVersion());
    }

    public ResultListDataRepresentation<StencilSetCommentRepresentation> getStencilSetComments(Long stencilSetId, Boolean latestFirst) {
        return modelService.getModelComments(getReadableStencilSet(stencilSetId), latestFirst, StencilSetCommentRepresentation::new);
    }

    public StencilSetCommentRepresentation createStencilComment(Long stencilSetId, StencilSetCommentRepresentation commentRequest) {
        // Commenting needs read access only, not write access.
        return new StencilSetCommentRepresentation(modelService.createComment(getReadableStencilSet(stencilSetId), commentRequest.getMessage()));
    }

    public ResultListDataRepresentation<StencilSetShareInfoRepresentation> getStencilSetShareInfo(Long stencilSetId) {
        // Listing shares needs read access; the returned set is not needed further.
        getReadableStencilSet(stencilSetId);
        return new ResultListDataRepresentation<>(shareInfoRepository.findByStencilSetId(stencilSetId).stream()
                .map(StencilSetShareInfoRepresentation::new).collect(Collectors.toList()));
    }

    /**
     * Needs write access. The shares are loaded once before any are added, so updated and removed
     * ids must name shares that existed before this call; an id of a share added in the same
     * request is not found.
     */
    public void updateShareInfoForProcess(Long stencilSetId, ShareInfoUpdateRepresentation update) {
        getWritableStencilSet(stencilSetId);
        List<StencilSetShareInfo> shares = shareInfoRepository.findByStencilSetId(stencilSetId);
        if (update.getAdded() != null) {
            for (StencilSetShareInfoRepresentation added : update.getAdded()) {
                // Exactly one of user and group must be given: both null or both set are refused.
                if ((added.getUserId() == null) == (added.getGroupId() == null)) {
                    throw new BadRequestException("A stencil set is shared with either a user or a group");
                }
                StencilSetShareInfo share = new StencilSetShareInfo();
                share.setStencilSetId(stencilSetId);
                share.setUserId(added.getUserId());
                share.setGroupId(added.getGroupId());
                // No permission given means read.
                share.setPermission(StringUtils.defaultIfEmpty(added.getPermission(), "read"));
                shareInfoRepository.save(share);
            }
        }
        if (update.getUpdated() != null) {
            for (StencilSetShareInfoRepresentation updated : update.getUpdated()) {
                // A share of another set is not in the loaded list and answers as not found; any
                // permission other than write then grants reading only.
                getShare(shares, updated.getId()).setPermission(updated.getPermission());
            }
        }
        if (update.getRemoved() != null) {
            for (Long removed : update.getRemoved()) {
                // Looked up in the same loaded list, so only this set's shares can be removed.
                shareInfoRepository.delete(getShare(shares, removed));
            }
        }
    }

    /**
     * The stencil sets the current user may read.
     */
    public List<Model> getReadableStencilSets() {
        // Loads every model and filters in memory; the type test comes first, so canRead, with its
        // share lookups, runs only for stencil sets.
        return modelRepository.findAll().stream()
                .filter(model -> model.getModelType() == AbstractModel.MODEL_TYPE_STENCIL_SET && canRead(model))
                .collect(Collectors.toList());
    }

    protected ResultListDataRepresentation<StencilSetRepresentation> getAvailableStencilSets(String editor) {
        // Only sets whose key is the editor, sorted by name ascending.
        return toResultList(getReadableStencilSets().stream().filter(stencilSet -> editor.equals(stencilSet.getKey()))
                .sorted(AlfrescoModelService.order("nameAsc")).collect(Collectors.toList()));
    }

    protected JsonNode getStencilSetJson(Long stencilSetId, String editor) {
        Model stencilSet = getReadableStencilSet(stencilSetId);
        // A readable set of another editor is refused, so each editor only opens its own kind.
        if (!editor.equals(stencilSet.getKey())) {
            throw new BadRequestException("Stencil set " + stencilSetId + " is not for the " + editor);
        }
        return modelService.readJson(stencilSet.getModelEditorJson());
    }

    protected void saveNewVersion(Model stencilSet, String json, String comment) {
        // The last argument asks the model service for a new version on every save; all stencil
        // saves here go through this method.
        modelService.updateModelContent(stencilSet, json, comment, true);
    }

    /**
     * A zip of stencil-set.json, of the shape that an import takes, and the set's script files.
     */
    protected void writeZip(HttpServletResponse response, AbstractModel stencilSet, Long stencilSetId) throws IOException {
        // Name, description and type are the fields createStencilSet reads, so the zipped
        // stencil-set.json has the import's shape.
        ObjectNode stencilSetNode = objectMapper.createObjectNode().put("name", stencilSet.getName()).put("description", stencilSet.getDescription())
                .put("type", stencilSet.getKey());
        stencilSetNode.set("json", modelService.readJson(stencilSet.getModelEditorJson()));
        response.setContentType("application/zip");
        // For example id 7 downloads as stencil-set-7.zip.
        response.setHeader("Content-Disposition", "attachment; filename=stencil-set-" + stencilSetId + ".zip");
        // Closing the zip in try-with-resources writes its end records and also closes the
        // response's output stream.
        try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream())) {
            zip.putNextEntry(new ZipEntry("stencil-set.json"));
            zip.write(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(stencilSetNode));
            // Script files are found by the id passed in, not by the model, so a version's export
            // holds the set's current scripts.
            for (ScriptFile scriptFile : scriptFileRepository.findByStencilSetId(stencilSetId)) {
                // Each script lands as scripts/<name>.js, its name used as given.
                zip.putNextEntry(new ZipEntry("scripts/" + scriptFile.getName() + ".js"));
                zip.write(scriptFile.getContent().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    protected AbstractModel getStencilSetHistory(Long stencilSetId, Long stencilHistoryId) {
        // Read access to the set comes first; a version of another set counts as not found.
        getReadableStencilSet(stencilSetId);
        return modelHistoryRepository.findById(stencilHistoryId).filter(history -> history.getModelId().equals(stencilSetId))
                .orElseThrow(() -> new NotFoundException("Stencil set " + stencilSetId + " has no version with id " + stencilHistoryId));
    }

    protected Model getReadableStencilSet(Long stencilSetId) {
        Model stencilSet = modelRepository.findById(stencilSetId).orElse(null);
        // Missing, not a stencil set, or unreadable all give the same not-found answer, so the
        // reply does not tell a hidden set from an absent one.
        if (stencilSet == null || stencilSet.getModelType() != AbstractModel.MODEL_TYPE_STENCIL_SET || !canRead(stencilSet)) {
            throw new NotFoundException("No stencil set found with id " + stencilSetId);
        }
        return stencilSet;
    }

    protected Model getWritableStencilSet(Long stencilSetId) {
        Model stencilSet = getReadableStencilSet(stencilSetId);
        // Read access alone is not enough: the creator, a write share, or managing the set's
        // tenant grants writing; otherwise not permitted.
        if (!SecurityUtils.getCurrentUserId().equals(stencilSet.getCreatedBy()) && !isSharedWithCurrentUser(stencilSet, true)
                && !SecurityUtils.currentUserCanManageTenant(stencilSet.getTenantId())) {
            throw new NotPermittedException("You may not change stencil set " + stencilSetId);
        }
        return stencilSet;
    }

    protected boolean canRead(Model stencilSet) {
        // A null tenant marks a default set, which everyone may read; only other sets reach the
        // creator, share and tenant checks.
        return stencilSet.getTenantId() == null || SecurityUtils.getCurrentUserId().equals(stencilSet.getCreatedBy())
                || isSharedWithCurrentUser(stencilSet, false) || SecurityUtils.currentUserCanManageTenant(stencilSet.getTenantId());
    }

    /**
     * @param toWrite only shares that allow writing count
     */
    protected boolean isSharedWithCurrentUser(Model stencilSet, boolean toWrite) {
        Long userId = SecurityUtils.getCurrentUserId();
        // The current user must exist in the repository, else orElseThrow throws; their group ids
        // are gathered so a share to any of those groups counts.
        Set<Long> groupIds = userRepository.findById(userId).orElseThrow().getGroups().stream().map(Group::getId).collect(Collectors.toSet());
        // A share matches by user or by group; with toWrite it must also carry the write
        // permission, so a read share then does not count.
        return shareInfoRepository.findByStencilSetId(stencilSet.getId()).stream()
                .anyMatch(share -> (userId.equals(share.getUserId()) || groupIds.contains(share.getGroupId()))
                        && (!toWrite || PERMISSION_WRITE.equals(share.getPermission())));
    }

    protected StencilSetShareInfo getShare(List<StencilSetShareInfo> shares, Long shareId) {
        // Searches only the list given, so only shares of the set in hand can be found.
        return shares.stream().filter(share -> share.getId().equals(shareId)).findFirst()
                .orElseThrow(() -> new NotFoundException("No share found with id " + shareId));
    }

    protected ResultListDataRepresentation<StencilSetRepresentation> toResultList(List<Model> stencilSets) {
        // Each model is mapped through the StencilSetRepresentation constructor, keeping the
        // list's order.
        return new ResultListDataRepresentation<>(stencilSets.stream().map(StencilSetRepresentation::new).collect(Collectors.toList()));
    }
}
