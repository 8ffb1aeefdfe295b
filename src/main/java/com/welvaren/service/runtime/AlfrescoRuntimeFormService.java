/*
 * Serves runtime forms, which are copies of form models stored with an app deployment or made on
 * demand for a task. A runtime form is found by its model id (the numeric form key) and, where
 * possible, by the engine deployment it came with. findForm decides which copy applies, and
 * getRuntimeForm and deployForms make copies from the current model when none fits. Reads go
 * through getVisibleForm for tenant visibility. toDefinition turns the stored JSON into a
 * FormDefinitionRepresentation, which withValues, checkRequiredFields and getRestFieldValues then
 * work on.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.runtime.RuntimeAppDeployment;
import com.welvaren.domain.runtime.RuntimeForm;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.form.FormFieldRepresentation;
import com.welvaren.model.editor.form.OptionRepresentation;
import com.welvaren.model.runtime.FormValueRepresentation;
import com.welvaren.model.runtime.RuntimeFormRepresentation;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.repository.runtime.RuntimeFormRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.idm.AlfrescoIdmEndpointService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Forms at run time: the forms deployed with an app, or attached to a task, and what a form needs
 * to be filled in: its values, its required fields, and options that come from a REST endpoint.
 */
@Service
@Transactional
public class AlfrescoRuntimeFormService {

    /** Request headers that are not passed on to a REST endpoint: the client's own connection and credentials. */
    protected static final Set<String> HEADERS_KEPT_BACK = Set.of("host", "connection", "content-length", "content-type", "expect", "upgrade",
            "authorization", "cookie", "accept-encoding", "transfer-encoding");

    @Autowired
    protected RuntimeFormRepository runtimeFormRepository;

    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoIdmEndpointService endpointService;

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    @Autowired
    protected ObjectMapper objectMapper;

    /**
     * Resolves the form through getVisibleForm, so a missing form and one in a tenant the user
     * cannot see both give NotFoundException.
     */
    public RuntimeFormRepresentation getForm(Long formId) {
        return new RuntimeFormRepresentation(getVisibleForm(formId));
    }

    /**
     * @param withId gives the definition the runtime form's id and name
     */
    public FormDefinitionRepresentation getFormDefinitionRepresentation(Long formId, boolean withId) {
        RuntimeForm form = getVisibleForm(formId);
        FormDefinitionRepresentation definition = toDefinition(form);
        // toDefinition always sets the runtime form's id and name; with withId false the id is
        // cleared again and only the name from the runtime form remains.
        if (!withId) {
            definition.setId(null);
        }
        return definition;
    }

    /**
     * @param nameLike a part of the name; % stands for anything
     * @param appId only the forms of a runtime app
     * @param tenantId a tenant the current user manages, by default their own
     * @param sort name or created (the default); order asc or desc (the default)
     */
    public ResultListDataRepresentation<RuntimeFormRepresentation> findForms(String nameLike, Long appId, Long tenantId, String sort, String order,
            Integer start, Integer size) {
        // Without a tenantId the user's own tenant is used and no manage check runs; an explicit
        // tenantId must be one the user can manage, even when it is their own.
        Long visibleTenantId = tenantId != null ? tenantId : SecurityUtils.getCurrentUserObject().getTenantId();
        if (tenantId != null) {
            SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        }
        // Every % is removed rather than treated as a wildcard, and the rest is matched as a
        // case-insensitive substring: "%Inv%" and "inv" both match "Invoice", while "a%b" becomes
        // "ab".
        String namePart = nameLike != null ? nameLike.replace("%", "") : null;
        // Any sort other than "name", null included, sorts by creation time.
        Comparator<RuntimeForm> comparator = "name".equals(sort) ? Comparator.comparing(RuntimeForm::getName) : Comparator.comparing(RuntimeForm::getCreated);
        // All forms are loaded and filtered in memory; the order is descending unless order is
        // "asc" in any case, so null or an unknown value gives newest first (or Z to A).
        List<RuntimeForm> forms = runtimeFormRepository.findAll().stream()
                .filter(form -> visibleTenantId.equals(form.getTenantId()) && (appId == null || appId.equals(form.getAppDefinitionId()))
                        && (namePart == null || StringUtils.containsIgnoreCase(form.getName(), namePart)))
                .sorted("asc".equalsIgnoreCase(order) ? comparator : comparator.reversed()).collect(Collectors.toList());
        // Paging is applied to the full sorted list: start 20 and size 10 over 35 matches returns
        // matches 21 to 30 with total 35; a null size returns everything from start on.
        int first = start != null ? start : 0;
        ResultListDataRepresentation<RuntimeFormRepresentation> result = new ResultListDataRepresentation<>(forms.stream().skip(first)
                .limit(size != null ? size : Integer.MAX_VALUE).map(RuntimeFormRepresentation::new).collect(Collectors.toList()));
        result.setTotal((long) forms.size());
        result.setStart(first);
        return result;
    }

    /**
     * The forms that a deployed process's start event and tasks use.
     */
    public ResultListDataRepresentation<RuntimeFormRepresentation> getProcessDefinitionForms(String processDefinitionId) {
        // The visible process definition is fetched before its JSON is read, and its deployment id
        // decides which deployed copy of each form is returned.
        String deploymentId = processDefinitionService.getVisibleProcessDefinition(processDefinitionId).getDeploymentId();
        List<RuntimeFormRepresentation> forms = new ArrayList<>();
        // Elements without a form key give null from asText(null), which findForm rejects as not
        // digits, so they are skipped.
        for (JsonNode element : processDefinitionService.getProcessJson(processDefinitionId).path("elements")) {
            RuntimeForm form = findForm(element.path("formKey").asText(null), deploymentId);
            // A form used by several tasks is listed once, at the position of its first use.
            if (form != null && forms.stream().noneMatch(added -> added.getId().equals(form.getId()))) {
                forms.add(new RuntimeFormRepresentation(form));
            }
        }
        return new ResultListDataRepresentation<>(forms);
    }

    /**
     * Deploys, with an app deployment, the forms that its process uses.
     */
    public void deployForms(RuntimeAppDeployment deployment, JsonNode processJson) {
        for (JsonNode element : processJson.path("elements")) {
            // A missing formKey reads as an empty string, which isDigits rejects; only numeric
            // keys, which name form models, are deployed.
            String formKey = element.path("formKey").asText();
            // A form already stored for this engine deployment is not copied again, so repeated
            // keys add nothing.
            if (NumberUtils.isDigits(formKey) && findForm(formKey, deployment.getDeploymentId()) == null) {
                // The copy takes the model's current JSON; getVisibleModel is asked for a model of
                // the form type.
                RuntimeForm form = newRuntimeForm(modelService.getVisibleModel(Long.valueOf(formKey), AbstractModel.MODEL_TYPE_FORM));
                form.setAppDefinitionId(deployment.getAppDefinitionId());
                form.setAppDeploymentId(deployment.getId());
                runtimeFormRepository.save(form);
            }
        }
    }

    /**
     * The runtime form of a form model: the one deployed with the engine deployment given, else the
     * latest, made now when there is none.
     */
    public RuntimeForm getRuntimeForm(String formKey, String engineDeploymentId) {
        // findForm returns null for a non-numeric key, so such a key reaches Long.valueOf below
        // and fails with NumberFormatException.
        RuntimeForm form = findForm(formKey, engineDeploymentId);
        if (form == null) {
            // The form made here carries no app definition or app deployment id, and it is saved
            // at once.
            form = runtimeFormRepository.save(newRuntimeForm(modelService.getVisibleModel(Long.valueOf(formKey), AbstractModel.MODEL_TYPE_FORM)));
        }
        return form;
    }

    public RuntimeForm getRuntimeForm(Long formId) {
        // Unlike getVisibleForm, this lookup makes no tenant check.
        return runtimeFormRepository.findById(formId).orElseThrow(() -> new NotFoundException("No form found with id " + formId));
    }

    public FormDefinitionRepresentation toDefinition(RuntimeForm form) {
        try {
            // Any failure while reading the stored JSON is turned into BadRequestException naming
            // the form id.
            FormDefinitionRepresentation definition = objectMapper.readValue(form.getDefinitionJson(), FormDefinitionRepresentation.class);
            // Id and name come from the runtime form row and replace whatever the stored JSON
            // held.
            definition.setId(form.getId());
            definition.setName(form.getName());
            // A definition without fields gets an empty list, so withValues, checkRequiredFields
            // and getRestFieldValues can iterate without a null check.
            if (definition.getFields() == null) {
                definition.setFields(new ArrayList<>());
            }
            return definition;
        } catch (Exception e) {
            throw new BadRequestException("The form " + form.getId() + " cannot be read");
        }
    }

    /**
     * Fills the fields with the values known for them.
     */
    public FormDefinitionRepresentation withValues(FormDefinitionRepresentation form, Map<String, Object> values) {
        // Every field is set, so a field with no entry in values gets null and loses any value it
        // had; the same object is changed and returned.
        form.getFields().forEach(field -> field.setValue(values.get(field.getId())));
        return form;
    }

    /**
     * @throws BadRequestException when a required field has no value
     */
    public void checkRequiredFields(FormDefinitionRepresentation form, Map<String, Object> values) {
        for (FormFieldRepresentation field : form.getFields()) {
            // A null map counts as no values, so every required field then fails.
            Object value = values != null ? values.get(field.getId()) : null;
            // Only null and values whose string form is empty fail: 0 and false pass, since "0"
            // and "false" are not empty.
            if (field.isRequired() && (value == null || value.toString().isEmpty())) {
                throw new BadRequestException("The field " + StringUtils.defaultString(field.getName(), field.getId()) + " is required");
            }
        }
    }

    /**
     * The options of a field (or of a column of a dynamic table field) from its REST endpoint: a JSON
     * array whose items give an id and a name, or are the values themselves.
     */
    public List<FormValueRepresentation> getRestFieldValues(FormDefinitionRepresentation form, String fieldId, String columnId, Map<String, String> headers) {
        FormFieldRepresentation field = form.getFields().stream().filter(candidate -> candidate.getId().equals(fieldId)).findFirst()
                .orElseThrow(() -> new NotFoundException("The form has no field " + fieldId));
        // With a columnId the lookup moves into the field's columns, and the rest of the method
        // works on that column.
        if (columnId != null) {
            field = (field.getColumns() != null ? field.getColumns() : List.<FormFieldRepresentation>of()).stream()
                    .filter(column -> column.getId().equals(columnId)).findFirst()
                    .orElseThrow(() -> new NotFoundException("The field " + fieldId + " has no column " + columnId));
        }
        // Without a REST URL the field's static options are returned as id and name pairs, and no
        // request is made.
        if (StringUtils.isEmpty(field.getRestUrl())) {
            return (field.getOptions() != null ? field.getOptions() : List.<OptionRepresentation>of()).stream()
                    .map(option -> new FormValueRepresentation(option.getId(), option.getName())).collect(Collectors.toList());
        }
        // Header names are compared in lower case, so "Authorization" and "AUTHORIZATION" are both
        // held back; every other header is forwarded as given.
        Map<String, String> passedOn = headers.entrySet().stream().filter(header -> !HEADERS_KEPT_BACK.contains(header.getKey().toLowerCase()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // The call is always a GET with no body, and only the response body is used.
        String body = endpointService.checkEndpoint("GET", field.getRestEndpointId(), field.getRestUrl(), null, null, null, passedOn).getBody();
        List<FormValueRepresentation> values = new ArrayList<>();
        // Objects give their id and name, a missing one reading as an empty string; any other
        // item, such as "red" or 7, becomes both the id and the name ("red" or "7").
        for (JsonNode item : modelService.readJson(body)) {
            values.add(item.isObject() ? new FormValueRepresentation(item.path("id").asText(), item.path("name").asText())
                    : new FormValueRepresentation(item.asText(), item.asText()));
        }
        return values;
    }

    protected RuntimeForm findForm(String formKey, String engineDeploymentId) {
        // Keys that are null, empty or not all digits never name a form model, so they match
        // nothing.
        if (!NumberUtils.isDigits(formKey)) {
            return null;
        }
        // Without an engine deployment id no app deployment is looked up.
        RuntimeAppDeployment deployment = engineDeploymentId != null ? appDeploymentRepository.findByDeploymentId(engineDeploymentId) : null;
        // The candidates are every runtime form of the model, newest first.
        List<RuntimeForm> forms = runtimeFormRepository.findAll().stream().filter(form -> form.getModelId().equals(Long.valueOf(formKey)))
                .sorted(Comparator.comparing(RuntimeForm::getCreated).reversed()).collect(Collectors.toList());
        // With an app deployment only its own copy counts, else null; the newest copy is returned
        // only when there is no app deployment. Copies for deployments A (older) and B (newer):
        // asking with A gives A's copy, with a third deployment C gives null, and with none gives
        // B's.
        return forms.stream().filter(form -> deployment != null && deployment.getId().equals(form.getAppDeploymentId())).findFirst()
                .orElse(forms.isEmpty() || deployment != null ? null : forms.get(0));
    }

    /**
     * Copies the model's name, description, tenant and editor JSON and stamps the current time,
     * which findForm uses to rank copies; the app ids are left to the caller.
     */
    protected RuntimeForm newRuntimeForm(Model formModel) {
        RuntimeForm form = new RuntimeForm();
        form.setName(formModel.getName());
        form.setDescription(formModel.getDescription());
        form.setModelId(formModel.getId());
        form.setTenantId(formModel.getTenantId());
        form.setCreated(new Date());
        form.setDefinitionJson(formModel.getModelEditorJson());
        return form;
    }

    protected RuntimeForm getVisibleForm(Long formId) {
        // A missing form and one in a tenant the user cannot see give the same NotFoundException,
        // so a caller cannot tell them apart.
        RuntimeForm form = runtimeFormRepository.findById(formId).orElse(null);
        if (form == null || !SecurityUtils.currentUserCanSeeTenant(form.getTenantId())) {
            throw new NotFoundException("No form found with id " + formId);
        }
        return form;
    }
}
