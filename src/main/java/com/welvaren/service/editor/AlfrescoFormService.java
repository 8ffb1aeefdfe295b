/*
 * Serves form models on top of AlfrescoModelService, which does the lookups, tenant and type
 * checks, versioning and storage, while this class turns each Model into a FormRepresentation
 * carrying its parsed definition. Reads check that the id is a visible form model before anything
 * is returned. Saves and validation take the posted FormSaveRepresentation, reject it when it
 * holds no form, and hand the definition to the model service or to the field checks in
 * validateFormDefinition. The only state is the injected model service.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.FormSaveRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.form.FormFieldRepresentation;
import com.welvaren.model.editor.form.FormRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.service.exception.BadRequestException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Form models: their definitions, versions and validation.
 */
@Service
@Transactional
public class AlfrescoFormService {

    /** The field types whose values are picked from options. */
    public static final Set<String> OPTION_FIELD_TYPES = Set.of("dropdown", "radio-buttons");

    @Autowired
    protected AlfrescoModelService modelService;

    public FormRepresentation getForm(Long formId) {
        return toRepresentation(modelService.getVisibleModel(formId, AbstractModel.MODEL_TYPE_FORM));
    }

    public List<FormRepresentation> getForms(String[] formIds) {
        // Each id goes through Long.valueOf and getForm, so a non-numeric id throws
        // NumberFormatException and a missing or foreign id throws NotFoundException, failing the
        // whole list rather than skipping that entry.
        return Arrays.stream(formIds).map(formId -> getForm(Long.valueOf(formId))).collect(Collectors.toList());
    }

    /**
     * @param sortField lastUpdated or name
     * @param sortOrder ASC or DESC
     */
    public ResultListDataRepresentation<FormRepresentation> getForms(String filter, Long referenceId, String sortField, String sortOrder) {
        // Maps the request onto the sort names that AlfrescoModelService.order reads: ("name",
        // "asc") gives "nameAsc", and any other field, such as "lastUpdated" with a null order,
        // gives "modifiedDesc".
        String sort = ("name".equals(sortField) ? "name" : "modified") + ("ASC".equalsIgnoreCase(sortOrder) ? "Asc" : "Desc");
        return new ResultListDataRepresentation<>(modelService.findModels(filter, sort, AbstractModel.MODEL_TYPE_FORM, referenceId).stream()
                .map(this::toRepresentation).collect(Collectors.toList()));
    }

    public FormRepresentation getFormHistory(Long formId, Long formHistoryId) {
        // Called for its check alone: getModelHistory tests visibility but not type, so this makes
        // sure the id is a form model before its version is read.
        modelService.getVisibleModel(formId, AbstractModel.MODEL_TYPE_FORM);
        return toRepresentation(modelService.getModelHistory(formId, formHistoryId));
    }

    public FormRepresentation saveForm(Long formId, FormSaveRepresentation saveRepresentation) {
        Model form = modelService.getVisibleModel(formId, AbstractModel.MODEL_TYPE_FORM);
        FormRepresentation formRepresentation = getFormRepresentation(saveRepresentation);
        FormDefinitionRepresentation definition = formRepresentation.getFormDefinition();
        if (definition != null) {
            // Id and name are cleared from the stored JSON because getFormDefinition fills them
            // from the model row on every read.
            definition.setId(null);
            definition.setName(null);
        }
        modelService.saveDefinition(form, formRepresentation, definition, saveRepresentation.isNewVersion(), saveRepresentation.getComment());
        // The form object was changed in place by saveDefinition, so this rereads the JSON just
        // written and returns the new version number.
        return toRepresentation(form);
    }

    public List<ValidationErrorRepresentation> validateModel(Long formId, FormSaveRepresentation saveRepresentation) {
        modelService.getVisibleModel(formId, AbstractModel.MODEL_TYPE_FORM);
        FormDefinitionRepresentation definition = getFormRepresentation(saveRepresentation).getFormDefinition();
        if (definition == null) {
            throw new BadRequestException("The form's definition is required");
        }
        return validateFormDefinition(definition);
    }

    /**
     * What is wrong with a form: fields without an id or sharing one, option fields without options.
     */
    public List<ValidationErrorRepresentation> validateFormDefinition(FormDefinitionRepresentation definition) {
        List<ValidationErrorRepresentation> errors = new ArrayList<>();
        Set<String> fieldIds = new HashSet<>();
        // A definition without a field list yields no errors.
        for (FormFieldRepresentation field : definition.getFields() != null ? definition.getFields() : List.<FormFieldRepresentation>of()) {
            if (StringUtils.isEmpty(field.getId())) {
                errors.add(new ValidationErrorRepresentation(null, field.getName(), "A field has no id"));
            } else if (!fieldIds.add(field.getId())) {
                errors.add(new ValidationErrorRepresentation(field.getId(), field.getName(), "Two fields have the id " + field.getId()));
            }
            // A dropdown or radio-buttons field passes if it has at least one option or a REST URL
            // to load them from.
            if (OPTION_FIELD_TYPES.contains(field.getType()) && (field.getOptions() == null || field.getOptions().isEmpty())
                    && StringUtils.isEmpty(field.getRestUrl())) {
                errors.add(new ValidationErrorRepresentation(field.getId(), field.getName(), "The field has no options"));
            }
        }
        return errors;
    }

    /**
     * Shared by saveForm and validateModel, so both reject a request without a form with a 400
     * before touching its definition.
     */
    protected FormRepresentation getFormRepresentation(FormSaveRepresentation saveRepresentation) {
        if (saveRepresentation.getFormRepresentation() == null) {
            throw new BadRequestException("The form representation is required");
        }
        return saveRepresentation.getFormRepresentation();
    }

    protected FormRepresentation toRepresentation(AbstractModel form) {
        // readDefinition throws InternalServerErrorException when the stored JSON cannot be parsed
        // as a form definition.
        return new FormRepresentation(form, modelService.getFormDefinition(form));
    }
}
