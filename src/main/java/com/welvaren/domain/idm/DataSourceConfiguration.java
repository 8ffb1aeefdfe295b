/*
 * Describes one JDBC data source of a tenant: its URL, driver class and login, each a plain column
 * with no checks.
 */
package com.welvaren.domain.idm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A JDBC data source that a tenant's data models read and write.
 */
@Entity
@Table(name = "idm_data_source")
public class DataSourceConfiguration {

    /**
     * Generated on insert, so it is null before the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    /**
     * Scopes the source to one tenant; the entity does not filter by it, so queries have to.
     */
    private Long tenantId;
    private String jdbcUrl;
    /**
     * A class name kept as text; no class is loaded or checked when it is set.
     */
    private String driverClass;
    private String username;
    private String password;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
