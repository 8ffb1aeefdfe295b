package com.welvaren.rest.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.service.editor.AlfrescoModelService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

/**
 * Listing, creating, importing and duplicating models; subclasses add the routes.
 */
public class AbstractModelsResource {

    /**
     * Subclasses call through this field, so each route only forwards to the model service.
     */
    @Autowired
    protected AlfrescoModelService modelService;

    /**
     * @param modelType the type of model to list, process models by default
     * @param referenceId only the models that belong to this one
     */
    public ResultListDataRepresentation<ModelRepresentation> getModels(String filter, String sort, Integer modelType,
            Long referenceId, HttpServletRequest request) {
        return modelService.getModels(filter, sort, modelType, referenceId);
    }

    /**
     * The process models that an app definition may hold.
     */
    public ResultListDataRepresentation<ModelRepresentation> getModelsToIncludeInAppDefinition() {
        // Asks only for BPMN models and passes no filter, sort or reference.
        return modelService.getModels(null, null, AbstractModel.MODEL_TYPE_BPMN, null);
    }

    public ModelRepresentation importProcessModel(HttpServletRequest request, MultipartFile file) {
        return modelService.importProcessModel(file);
    }

    public ModelRepresentation createModel(ModelRepresentation modelRepresentation) {
        return modelService.createModel(modelRepresentation);
    }

    /**
     * Copies a model's content under the name, key and description given.
     */
    public ModelRepresentation duplicateModel(Long modelId, ModelRepresentation modelRepresentation) {
        return modelService.duplicateModel(modelId, modelRepresentation);
    }
}
