package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An e-mail template: a system template (by its id, such as reset-password) or a custom one; its subject and template may hold ${link} and other placeholders.
 */
public class EmailTemplateRepresentation extends AbstractRepresentation {

    /**
     * The id and tenantId fields are boxed Longs, so they stay null until set. The
     * systemTemplateId field is a String id, not a number.
     */
    protected Long id;
    protected String name;
    protected String systemTemplateId;
    protected Long tenantId;
    protected String subject;
    /**
     * The subject and template text are held as given. Nothing in this class fills in placeholders
     * such as ${link}.
     */
    protected String template;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSystemTemplateId() {
        return systemTemplateId;
    }

    public void setSystemTemplateId(String systemTemplateId) {
        this.systemTemplateId = systemTemplateId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
