package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.service.editor.AlfrescoModelService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * App definitions at run time.
 */
@Service
@Transactional
public class AlfrescoRuntimeAppDefinitionService {

    @Autowired
    protected AlfrescoModelService modelService;

    /**
     * Deletes an app definition model; the models it holds stay.
     */
    public void deleteAppDefinition(Long appDefinitionId) {
        modelService.getVisibleModel(appDefinitionId, AbstractModel.MODEL_TYPE_APP);
        modelService.deleteModel(appDefinitionId, false, true);
    }
}
