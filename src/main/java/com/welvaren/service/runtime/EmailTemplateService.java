/*
 * Manages tenants' e-mail templates in one repository: a record with a system template id
 * overrides that template's built-in default, and a record without one is a custom template.
 * Public methods resolve the tenant through SecurityUtils.getManageableTenantId and then work only
 * on that tenant's records, found by loading all templates and filtering in memory.
 * toRepresentation turns a record into the returned form, or the built-in default when there is no
 * record. render fills ${key} placeholders when a system mail is built.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.EmailTemplate;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.EmailTemplateRepresentation;
import com.welvaren.repository.runtime.EmailTemplateRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * E-mail templates of the tenants: the system templates are the mails the program sends, each with
 * a default that a tenant may replace; custom templates are a tenant's own. A tenant's
 * administrators change them; a template's ${name} placeholders are filled when a mail is sent.
 */
@Service
@Transactional
public class EmailTemplateService {

    /**
     * These ids are the keys of SYSTEM_TEMPLATES and the values stored as a record's system
     * template id.
     */
    public static final String ACTIVATE_ACCOUNT = "activate-account";
    public static final String RESET_PASSWORD = "reset-password";

    /** The default subject and body of each system template. */
    protected static final Map<String, String[]> SYSTEM_TEMPLATES = Map.of(
            ACTIVATE_ACCOUNT, new String[] {"Activate your account", "Your account is ready. To activate it, send a POST request to:\n${link}\n"},
            RESET_PASSWORD, new String[] {"Reset your password",
                    "A password reset was asked for your account. To set a new password, send a POST request with the field \"password\" to:\n${link}\n"});

    @Autowired
    protected EmailTemplateRepository emailTemplateRepository;

    /**
     * Sorted by id, so "activate-account" comes before "reset-password"; each entry is the
     * tenant's override or the default.
     */
    public ResultListDataRepresentation<EmailTemplateRepresentation> getSystemEmailTemplates(Long tenantId) {
        return new ResultListDataRepresentation<>(SYSTEM_TEMPLATES.keySet().stream().sorted()
                .map(systemTemplateId -> getSystemEmailTemplate(tenantId, systemTemplateId)).collect(Collectors.toList()));
    }

    /**
     * The tenant's version of a system template, or its default.
     */
    public EmailTemplateRepresentation getSystemEmailTemplate(Long tenantId, String systemTemplateId) {
        // Records are looked up under the resolved tenant, not the requested one.
        Long manageableTenantId = SecurityUtils.getManageableTenantId(tenantId);
        return toRepresentation(findSystemTemplate(manageableTenantId, systemTemplateId), systemTemplateId, manageableTenantId);
    }

    public EmailTemplateRepresentation saveSystemEmailTemplate(EmailTemplateRepresentation emailTemplate, String systemTemplateId) {
        // The tenant is taken from the submitted template and checked the same way.
        Long tenantId = SecurityUtils.getManageableTenantId(emailTemplate.getTenantId());
        // An unknown system template id throws not found here, before any record is made.
        EmailTemplate template = findSystemTemplate(tenantId, systemTemplateId);
        // With no override yet, a new record is made and named after the system template id;
        // update never changes that name.
        if (template == null) {
            template = new EmailTemplate();
            template.setTenantId(tenantId);
            template.setSystemTemplateId(systemTemplateId);
            template.setName(systemTemplateId);
        }
        // Only the subject and body are copied, since the record has a system template id.
        update(template, emailTemplate);
        return toRepresentation(emailTemplateRepository.save(template), systemTemplateId, tenantId);
    }

    /**
     * Brings back the default of a system template for the tenant.
     */
    public EmailTemplateRepresentation resetSystemEmailTemplate(Long tenantId, String systemTemplateId) {
        Long manageableTenantId = SecurityUtils.getManageableTenantId(tenantId);
        EmailTemplate template = findSystemTemplate(manageableTenantId, systemTemplateId);
        // With no override there is nothing to delete, and the default is returned either way.
        if (template != null) {
            emailTemplateRepository.delete(template);
        }
        // A null template makes toRepresentation return the built-in default, which has no id.
        return toRepresentation(null, systemTemplateId, manageableTenantId);
    }

    /**
     * @param sort name (the default), -asc or -desc
     */
    public ResultListDataRepresentation<EmailTemplateRepresentation> getCustomEmailTemplates(Long tenantId, String nameFilter, Integer start,
            Integer size, String sort) {
        Long manageableTenantId = SecurityUtils.getManageableTenantId(tenantId);
        // Only the name is sorted on; the sort value just picks the direction.
        Comparator<EmailTemplate> order = Comparator.comparing(EmailTemplate::getName, String.CASE_INSENSITIVE_ORDER);
        // E.g. the filter "welc" keeps "Welcome" and "welcome back", sorted a to z, or z to a for
        // a sort ending in "desc".
        List<EmailTemplate> templates = customTemplates(manageableTenantId).stream()
                .filter(template -> nameFilter == null || StringUtils.containsIgnoreCase(template.getName(), nameFilter))
                .sorted(sort != null && sort.endsWith("desc") ? order.reversed() : order).collect(Collectors.toList());
        // The total is the count before paging. Custom templates are returned with a null system
        // template id.
        ResultListDataRepresentation<EmailTemplateRepresentation> result = new ResultListDataRepresentation<>(templates.stream().skip(start).limit(size)
                .map(template -> toRepresentation(template, null, manageableTenantId)).collect(Collectors.toList()));
        result.setTotal((long) templates.size());
        result.setStart(start);
        return result;
    }

    public EmailTemplateRepresentation getCustomEmailTemplate(Long tenantId, Long templateId) {
        Long manageableTenantId = SecurityUtils.getManageableTenantId(tenantId);
        return toRepresentation(getCustomTemplate(manageableTenantId, templateId), null, manageableTenantId);
    }

    public EmailTemplateRepresentation createCustomEmailTemplate(EmailTemplateRepresentation emailTemplate) {
        EmailTemplate template = new EmailTemplate();
        // Tenant access is checked first; update then throws for an empty name before anything is
        // saved.
        template.setTenantId(SecurityUtils.getManageableTenantId(emailTemplate.getTenantId()));
        update(template, emailTemplate);
        return toRepresentation(emailTemplateRepository.save(template), null, template.getTenantId());
    }

    public EmailTemplateRepresentation saveCustomEmailTemplate(EmailTemplateRepresentation emailTemplate, Long templateId) {
        // The lookup is limited to the resolved tenant's custom templates, so the id of a system
        // override gives not found.
        EmailTemplate template = getCustomTemplate(SecurityUtils.getManageableTenantId(emailTemplate.getTenantId()), templateId);
        update(template, emailTemplate);
        return toRepresentation(template, null, template.getTenantId());
    }

    public void deleteCustomEmailTemplate(Long templateId) {
        // The tenant is read from the record itself and is null for an unknown id. The lookup
        // below fails unless that tenant is manageable and the record is a custom one.
        Long tenantId = emailTemplateRepository.findById(templateId).map(EmailTemplate::getTenantId).orElse(null);
        emailTemplateRepository.delete(getCustomTemplate(SecurityUtils.getManageableTenantId(tenantId), templateId));
    }

    /**
     * The subject and body of a system mail for a tenant, with the placeholders filled.
     */
    public String[] render(Long tenantId, String systemTemplateId, Map<String, String> values) {
        EmailTemplate template = findSystemTemplate(tenantId, systemTemplateId);
        // Uses the tenant's override when there is one, otherwise a clone of the default array, so
        // the replacements below never change the shared defaults.
        String[] mail = template != null ? new String[] {template.getSubject(), template.getTemplate()} : SYSTEM_TEMPLATES.get(systemTemplateId).clone();
        // Every ${key} in the subject and body is replaced; e.g. values {link: L} turn
        // "to:\n${link}\n" into "to:\nL\n". Placeholders with no value stay as they are.
        for (Map.Entry<String, String> value : values.entrySet()) {
            mail[0] = mail[0].replace("${" + value.getKey() + "}", value.getValue());
            mail[1] = mail[1].replace("${" + value.getKey() + "}", value.getValue());
        }
        return mail;
    }

    protected void update(EmailTemplate template, EmailTemplateRepresentation emailTemplate) {
        // System overrides keep their name; custom templates must carry a non-empty one.
        if (template.getSystemTemplateId() == null) {
            if (StringUtils.isEmpty(emailTemplate.getName())) {
                throw new BadRequestException("A custom template needs a name");
            }
            template.setName(emailTemplate.getName());
        }
        template.setSubject(emailTemplate.getSubject());
        template.setTemplate(emailTemplate.getTemplate());
    }

    protected EmailTemplate findSystemTemplate(Long tenantId, String systemTemplateId) {
        // Rejecting unknown ids here also protects the later SYSTEM_TEMPLATES lookups, where get
        // would return null.
        if (!SYSTEM_TEMPLATES.containsKey(systemTemplateId)) {
            throw new NotFoundException("No system template " + systemTemplateId);
        }
        // The tenant must match exactly, null included, and the first match is taken; null means
        // the tenant has no override.
        return emailTemplateRepository.findAll().stream()
                .filter(template -> Objects.equals(tenantId, template.getTenantId()) && systemTemplateId.equals(template.getSystemTemplateId()))
                .findFirst().orElse(null);
    }

    protected List<EmailTemplate> customTemplates(Long tenantId) {
        // Records without a system template id are the tenant's custom templates.
        return emailTemplateRepository.findAll().stream()
                .filter(template -> Objects.equals(tenantId, template.getTenantId()) && template.getSystemTemplateId() == null).collect(Collectors.toList());
    }

    protected EmailTemplate getCustomTemplate(Long tenantId, Long templateId) {
        // An id belonging to another tenant's template, or to an override, gives not found.
        return customTemplates(tenantId).stream().filter(template -> template.getId().equals(templateId)).findFirst()
                .orElseThrow(() -> new NotFoundException("No custom template found with id " + templateId));
    }

    /**
     * The tenant and system template id come from the caller, not from the record.
     */
    protected EmailTemplateRepresentation toRepresentation(EmailTemplate template, String systemTemplateId, Long tenantId) {
        EmailTemplateRepresentation representation = new EmailTemplateRepresentation();
        representation.setTenantId(tenantId);
        representation.setSystemTemplateId(systemTemplateId);
        // With no record, the default's subject and body are used, named by its id, so
        // systemTemplateId must be known.
        if (template == null) {
            representation.setName(systemTemplateId);
            representation.setSubject(SYSTEM_TEMPLATES.get(systemTemplateId)[0]);
            representation.setTemplate(SYSTEM_TEMPLATES.get(systemTemplateId)[1]);
        } else {
            representation.setId(template.getId());
            representation.setName(template.getName());
            representation.setSubject(template.getSubject());
            representation.setTemplate(template.getTemplate());
        }
        return representation;
    }
}
