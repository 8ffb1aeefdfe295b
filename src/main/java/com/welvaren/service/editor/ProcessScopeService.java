/*
 * Computes, for each requested process activity, which form definitions and process variables are
 * in scope. getProcessScopes resolves each identifier to editor process JSON, either from a stored
 * process model or from the caller's JSON, converting step-based JSON first. getForms then walks
 * the sequence flows backwards from the activity to collect its predecessors and loads the forms
 * referenced by their numeric form keys. Everything runs in a read-only transaction.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.scope.ProcessScopeIdentifierRepresentation;
import com.welvaren.model.editor.scope.ProcessScopeRepresentation;
import com.welvaren.repository.editor.ModelRepository;
import com.welvaren.service.exception.BadRequestException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * What each element of a process can use: the forms of the elements before it, with their fields,
 * and the variables the process declares.
 */
@Service
@Transactional(readOnly = true)
public class ProcessScopeService {

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected ModelRepository modelRepository;

    /**
     * @param overriddenModel the editor JSON of a process or step model, for the identifiers that
     *        name no process model
     */
    public List<ProcessScopeRepresentation> getProcessScopes(List<ProcessScopeIdentifierRepresentation> identifiers, JsonNode overriddenModel) {
        List<ProcessScopeRepresentation> scopes = new ArrayList<>();
        for (ProcessScopeIdentifierRepresentation identifier : identifiers) {
            JsonNode json;
            if (identifier.getProcessModelId() != null) {
                // A stored process model takes precedence over overriddenModel whenever the
                // identifier names one.
                json = modelService.getProcessJson(modelService.getVisibleModel(identifier.getProcessModelId()));
            } else if (overriddenModel != null) {
                // JSON with a steps field is converted to process JSON first; any other JSON is
                // used as process JSON as it is.
                json = overriddenModel.has("steps") ? modelService.toProcessJson(overriddenModel) : overriddenModel;
            } else {
                throw new BadRequestException("An identifier without a process model needs the overridden model");
            }
            ProcessScopeRepresentation scope = new ProcessScopeRepresentation();
            scope.setProcessModelId(identifier.getProcessModelId());
            scope.setProcessActivityId(identifier.getProcessActivityId());
            scope.setForms(getForms(json, identifier.getProcessActivityId()));
            List<String> variables = new ArrayList<>();
            // Variable names come from the name of each entry under variables; a missing array
            // gives an empty list.
            json.path("variables").forEach(variable -> variables.add(variable.path("name").asText()));
            scope.setVariables(variables);
            scopes.add(scope);
        }
        return scopes;
    }

    /**
     * The forms of the elements that come before the activity on some path, or of all elements.
     */
    protected List<FormDefinitionRepresentation> getForms(JsonNode json, String activityId) {
        Set<String> before = new HashSet<>();
        if (activityId != null) {
            // Backward depth-first walk: for each popped target, every element whose targetRef
            // matches contributes its sourceRef. For A, flow f1 to B, flow f2 to C with activity
            // C: C pops, f2 adds B, B pops, f1 adds A, A pops and adds nothing, leaving {B, A}.
            Deque<String> toVisit = new ArrayDeque<>(List.of(activityId));
            while (!toVisit.isEmpty()) {
                String target = toVisit.pop();
                for (JsonNode element : json.path("elements")) {
                    // Pushing only when add returns true visits each source once, so cycles in the
                    // flow end the walk instead of looping.
                    if (target.equals(element.path("targetRef").asText()) && before.add(element.path("sourceRef").asText())) {
                        toVisit.push(element.path("sourceRef").asText());
                    }
                }
            }
            // In a loop back to the activity, the activity becomes its own predecessor; removing
            // it keeps its own form out of its scope.
            before.remove(activityId);
        }
        List<FormDefinitionRepresentation> forms = new ArrayList<>();
        for (JsonNode element : json.path("elements")) {
            String formKey = element.path("formKey").asText();
            // With no activity every element counts. Only keys made of digits alone are read as
            // model ids, so a key of 42 loads model 42 while a textual key is skipped.
            if ((activityId == null || before.contains(element.path("id").asText())) && NumberUtils.isDigits(formKey)) {
                Model form = modelRepository.findById(Long.valueOf(formKey)).orElse(null);
                // Ids of missing models or of models that are not forms are skipped without an
                // error.
                if (form != null && form.getModelType() == AbstractModel.MODEL_TYPE_FORM) {
                    forms.add(modelService.getFormDefinition(modelService.getVisibleModel(form.getId())));
                }
            }
        }
        return forms;
    }
}
