/*
 * Answers per-tenant settings by key: getValue looks for the tenant's stored property and, when no
 * row exists, reads the same key from the Spring Environment. The typed getters convert that text,
 * and checkPassword applies the minimum length first, then the regular expression with its
 * message, throwing BadRequestException at the first rule broken.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.TenantConfigProperty;
import com.welvaren.repository.idm.TenantConfigPropertyRepository;
import com.welvaren.service.api.TenantConfigService;
import com.welvaren.service.exception.BadRequestException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Reads a tenant's settings from its config properties; a key the tenant has not set takes the
 * value of the same key in application.properties.
 */
@Service
public class TenantConfigServiceImpl implements TenantConfigService {

    /**
     * Keys looked up both in a tenant's properties and in the environment.
     */
    public static final String PASSWORD_MIN_LENGTH = "password.min.length";
    public static final String PASSWORD_REGULAR_EXPRESSION = "password.regular.expression";
    public static final String PASSWORD_CRITERIA_MESSAGE = "password.criteria.message";
    public static final String INVOLVED_USERS_CAN_EDIT_FORMS = "involved.users.can.edit.forms";
    public static final String GLOBAL_DATE_FORMAT = "global.date.format";

    @Autowired
    protected TenantConfigPropertyRepository tenantConfigPropertyRepository;

    @Autowired
    protected Environment environment;

    @Override
    public Integer getPasswordMinLength(Long tenantId) {
        String value = getValue(tenantId, PASSWORD_MIN_LENGTH);
        // An empty or missing value means no minimum; surrounding spaces are trimmed, and text
        // that is not a number makes Integer.valueOf throw NumberFormatException.
        return StringUtils.isNotEmpty(value) ? Integer.valueOf(value.trim()) : null;
    }

    public String getPasswordRegularExpression(Long tenantId) {
        return getValue(tenantId, PASSWORD_REGULAR_EXPRESSION);
    }

    public String getPasswordCriteriaMessage(Long tenantId) {
        return getValue(tenantId, PASSWORD_CRITERIA_MESSAGE);
    }

    @Override
    public Boolean getInvolvedUsersCanEditForms(Long tenantId) {
        String value = getValue(tenantId, INVOLVED_USERS_CAN_EDIT_FORMS);
        // Boolean.valueOf gives true only for "true" in any letter case, so any other text,
        // including an empty value, gives false, while an unset key gives null.
        return value != null ? Boolean.valueOf(value.trim()) : null;
    }

    @Override
    public String getGlobalDateFormat(Long tenantId) {
        return getValue(tenantId, GLOBAL_DATE_FORMAT);
    }

    /**
     * @throws BadRequestException when the password is empty or breaks the tenant's rules
     */
    public void checkPassword(Long tenantId, String password) {
        if (StringUtils.isEmpty(password)) {
            throw new BadRequestException("New password is required");
        }
        Integer minLength = getPasswordMinLength(tenantId);
        // With a minimum of 8, "secret1", which has 7 characters, is rejected.
        if (minLength != null && password.length() < minLength) {
            throw new BadRequestException("The password must be at least " + minLength + " characters long");
        }
        String regularExpression = getPasswordRegularExpression(tenantId);
        // String.matches requires the whole password to match the expression, not just part of it.
        if (StringUtils.isNotEmpty(regularExpression) && !password.matches(regularExpression)) {
            String criteriaMessage = getPasswordCriteriaMessage(tenantId);
            throw new BadRequestException(StringUtils.isNotEmpty(criteriaMessage) ? criteriaMessage
                    : "The password does not meet the password criteria");
        }
    }

    protected String getValue(Long tenantId, String key) {
        TenantConfigProperty property = tenantConfigPropertyRepository.findByTenantIdAndKey(tenantId, key);
        // A stored row wins even when its value is empty or null; only a missing row falls back to
        // the environment.
        return property != null ? property.getValue() : environment.getProperty(key);
    }
}
