/*
 * Reads and saves step models, kept as models of the kickstart type whose editor JSON holds a
 * "steps" array, and lists the forms those steps refer to. Every entry point resolves the model
 * through getStepModelById, which relies on the model service's visibility lookup and then answers
 * any other model type as not found. Versioning, history lookup and JSON parsing are left to the
 * model service.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.kickstart.KickstartModelRepresentation;
import com.welvaren.model.editor.kickstart.KickstartModelSaveRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Step models: process models whose JSON is a list of steps, each a user task with its form. The
 * BPMN they stand for follows from their steps.
 */
@Service
@Transactional
public class AlfrescoStepModelService {

    @Autowired
    protected AlfrescoModelService modelService;

    public KickstartModelRepresentation getStepModel(Long modelId) {
        Model model = getStepModelById(modelId);
        return new KickstartModelRepresentation(model, modelService.readJson(model.getModelEditorJson()));
    }

    public KickstartModelRepresentation getStepModelHistory(Long modelId, Long modelHistoryId) {
        // Checks the model is a visible step model before the model service looks up its version.
        getStepModelById(modelId);
        AbstractModel history = modelService.getModelHistory(modelId, modelHistoryId);
        return new KickstartModelRepresentation(history, modelService.readJson(history.getModelEditorJson()));
    }

    public KickstartModelRepresentation updateStepModel(Long modelId, KickstartModelSaveRepresentation updatedModel) {
        Model model = getStepModelById(modelId);
        // A body without a "steps" array is refused before anything changes.
        if (updatedModel.getJson() == null || !updatedModel.getJson().path("steps").isArray()) {
            throw new BadRequestException("A step model needs a list of steps");
        }
        // An empty or null name keeps the old one; a null description keeps the old description,
        // while an empty one replaces it.
        if (StringUtils.isNotEmpty(updatedModel.getName())) {
            model.setName(updatedModel.getName());
        }
        if (updatedModel.getDescription() != null) {
            model.setDescription(updatedModel.getDescription());
        }
        // Whether a new version is made is up to the caller's isNewVersion flag.
        modelService.updateModelContent(model, updatedModel.getJson().toString(), updatedModel.getComment(), updatedModel.isNewVersion());
        // Returns the JSON that was sent rather than reading the model again.
        return new KickstartModelRepresentation(model, updatedModel.getJson());
    }

    /**
     * The forms that the steps use, but for the one to exclude.
     */
    public List<FormDefinitionRepresentation> getStepModelForms(Long modelId, Long excludeFormId) {
        List<FormDefinitionRepresentation> forms = new ArrayList<>();
        modelService.readJson(getStepModelById(modelId).getModelEditorJson()).path("steps").forEach(step -> {
            // Steps without a formId, or with a null one, are skipped.
            Long formId = step.hasNonNull("formId") ? step.get("formId").asLong() : null;
            // A formId already among the collected forms' ids is skipped, so steps sharing a form
            // yield it once, in order of first use.
            if (formId != null && !formId.equals(excludeFormId) && forms.stream().noneMatch(form -> form.getId().equals(formId))) {
                forms.add(modelService.getFormDefinition(modelService.getVisibleModel(formId)));
            }
        });
        return forms;
    }

    protected Model getStepModelById(Long modelId) {
        Model model = modelService.getVisibleModel(modelId);
        // Any other model type answers as not found, like a missing model.
        if (model.getModelType() != AbstractModel.MODEL_TYPE_KICKSTART) {
            throw new NotFoundException("No step model found with id " + modelId);
        }
        return model;
    }
}
