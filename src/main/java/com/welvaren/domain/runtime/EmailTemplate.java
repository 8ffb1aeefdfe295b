/*
 * Stores one e-mail template of a tenant as a row of runtime_email_template: a system template id,
 * a name, a subject line and the template body in a large-object column.
 */
package com.welvaren.domain.runtime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * An e-mail template of a tenant: a system template that replaces a default one, or a custom one.
 */
@Entity
@Table(name = "runtime_email_template")
public class EmailTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long tenantId;
    /**
     * Set for a template that replaces a default one; for a custom template it may stay null, and
     * then the name tells templates apart.
     */
    private String systemTemplateId;
    private String name;
    private String subject;

    /**
     * The body is kept as text; this class neither renders nor checks it.
     */
    @Lob
    private String template;

    public Long getId() {
        return id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getSystemTemplateId() {
        return systemTemplateId;
    }

    public void setSystemTemplateId(String systemTemplateId) {
        this.systemTemplateId = systemTemplateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
