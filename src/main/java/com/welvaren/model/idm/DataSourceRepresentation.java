/*
 * Extends the basic data source bean with the JDBC URL, driver class and login. The copy
 * constructor fills the base fields through super, then sets the connection fields.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.DataSourceConfiguration;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A data source with how to connect to it; the password is only read.
 */
public class DataSourceRepresentation extends BasicDataSourceRepresentation {

    protected String jdbcUrl;
    protected String driverClass;
    protected String username;

    /**
     * Jackson's WRITE_ONLY lets JSON input set the password but leaves it out of JSON output, so a
     * response never shows it even when the field holds a value.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    protected String password;

    public DataSourceRepresentation() {
    }

    /**
     * Does not copy a password, so an instance built from a configuration holds null there.
     */
    public DataSourceRepresentation(DataSourceConfiguration dataSource) {
        super(dataSource);
        this.jdbcUrl = dataSource.getJdbcUrl();
        this.driverClass = dataSource.getDriverClass();
        this.username = dataSource.getUsername();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
}
