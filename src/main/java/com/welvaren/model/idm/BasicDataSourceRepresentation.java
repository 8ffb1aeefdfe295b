/*
 * Data source bean limited to id, name and tenant. DataSourceRepresentation extends it with the
 * connection fields, and both copy from a DataSourceConfiguration.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.DataSourceConfiguration;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * A data source without its connection details.
 */
public class BasicDataSourceRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected Long tenantId;

    public BasicDataSourceRepresentation() {
    }

    /**
     * Copies three fields and leaves the JDBC URL, driver and login to the subclass; a null
     * dataSource throws NullPointerException.
     */
    public BasicDataSourceRepresentation(DataSourceConfiguration dataSource) {
        this.id = dataSource.getId();
        this.name = dataSource.getName();
        this.tenantId = dataSource.getTenantId();
    }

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

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
