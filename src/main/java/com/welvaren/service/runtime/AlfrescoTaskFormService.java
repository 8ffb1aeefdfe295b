package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.runtime.dto.FormIdentifierRepresentation;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The forms of tasks: a task's form key names a form model.
 */
@Service
@Transactional
public class AlfrescoTaskFormService {

    @Autowired
    protected AlfrescoTaskService alfrescoTaskService;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected TaskService taskService;

    public void attachForm(String taskId, FormIdentifierRepresentation formIdentifier) {
        Task task = alfrescoTaskService.getActionableTask(taskId);
        if (formIdentifier.getFormId() == null) {
            throw new BadRequestException("A formId is required");
        }
        task.setFormKey(modelService.getVisibleModel(formIdentifier.getFormId(), AbstractModel.MODEL_TYPE_FORM).getId().toString());
        taskService.saveTask(task);
    }

    public void removeForm(String taskId) {
        Task task = alfrescoTaskService.getActionableTask(taskId);
        task.setFormKey(null);
        taskService.saveTask(task);
    }
}
