/*
 * Manages tenant-scoped JDBC data source configurations and opens connections with them. The read
 * methods list the configurations of a given tenant or of the current user's tenant. Create,
 * update and delete pass SecurityUtils tenant checks before touching the repository, and share
 * update for copying fields. checkDataSource opens a connection through DriverManager with unsaved
 * settings for administrators; getConnection opens one with a stored configuration of the caller's
 * tenant. Every public method runs in a transaction.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.DataSourceConfiguration;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.DataSourceCheckResultRepresentation;
import com.welvaren.model.idm.BasicDataSourceRepresentation;
import com.welvaren.model.idm.DataSourceRepresentation;
import com.welvaren.repository.idm.DataSourceConfigurationRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The JDBC data sources of the tenants. Administrators manage those of the tenants they manage;
 * the editor lists those of the current user's tenant without their connection details.
 */
@Service
@Transactional
public class AlfrescoIdmDataSourceService {

    @Autowired
    protected DataSourceConfigurationRepository dataSourceConfigurationRepository;

    /**
     * @param asAdministrator true when the current user must manage the tenant
     */
    public ResultListDataRepresentation<DataSourceRepresentation> getDataSources(Long tenantId, boolean asAdministrator) {
        // A null tenantId falls back to the current user's tenant. The manage check runs only when
        // asAdministrator is true.
        Long id = tenantId != null ? tenantId : SecurityUtils.getCurrentUserObject().getTenantId();
        if (asAdministrator) {
            SecurityUtils.checkCurrentUserCanManageTenant(id);
        }
        return new ResultListDataRepresentation<>(dataSourceConfigurationRepository.findByTenantId(id).stream()
                .map(DataSourceRepresentation::new).collect(Collectors.toList()));
    }

    public ResultListDataRepresentation<BasicDataSourceRepresentation> getBasicDataSourcesRepresentation() {
        // Takes no tenant argument and makes no manage check: the result always comes from the
        // current user's tenant.
        return new ResultListDataRepresentation<>(dataSourceConfigurationRepository.findByTenantId(SecurityUtils.getCurrentUserObject().getTenantId())
                .stream().map(BasicDataSourceRepresentation::new).collect(Collectors.toList()));
    }

    public DataSourceRepresentation createDataSource(DataSourceRepresentation createRequest) {
        DataSourceConfiguration dataSource = new DataSourceConfiguration();
        // The tenant is resolved by getManageableTenantId from the requested one before any field
        // is copied.
        dataSource.setTenantId(SecurityUtils.getManageableTenantId(createRequest.getTenantId()));
        update(dataSource, createRequest);
        return new DataSourceRepresentation(dataSourceConfigurationRepository.save(dataSource));
    }

    public DataSourceRepresentation updateDataSource(Long dataSourceId, DataSourceRepresentation updateRequest) {
        DataSourceConfiguration dataSource = getManageableDataSource(dataSourceId);
        // No save call follows; the changes are made on the entity loaded inside this transaction.
        update(dataSource, updateRequest);
        return new DataSourceRepresentation(dataSource);
    }

    public void deleteDataSource(Long dataSourceId) {
        dataSourceConfigurationRepository.delete(getManageableDataSource(dataSourceId));
    }

    /**
     * Opens a connection with the settings given, without saving them.
     */
    public DataSourceCheckResultRepresentation checkDataSource(DataSourceRepresentation checkDataSourceRequest) {
        // Only administrators may test settings; anyone else gets NotPermittedException, which
        // maps to 403.
        if (!SecurityUtils.currentUserIsAdmin()) {
            throw new NotPermittedException();
        }
        try {
            // Loading the named driver class lets older drivers register with DriverManager. With
            // no class given, DriverManager's own driver lookup is used.
            if (StringUtils.isNotEmpty(checkDataSourceRequest.getDriverClass())) {
                Class.forName(checkDataSourceRequest.getDriverClass());
            }
            // try-with-resources closes the test connection on every path; isValid waits at most 5
            // seconds.
            try (Connection connection = DriverManager.getConnection(checkDataSourceRequest.getJdbcUrl(),
                    checkDataSourceRequest.getUsername(), checkDataSourceRequest.getPassword())) {
                return new DataSourceCheckResultRepresentation(connection.isValid(5), null);
            }
        } catch (ClassNotFoundException e) {
            // Failures are returned as a false result carrying the message instead of being
            // thrown.
            return new DataSourceCheckResultRepresentation(false, "No driver class " + e.getMessage());
        } catch (SQLException e) {
            return new DataSourceCheckResultRepresentation(false, e.getMessage());
        }
    }

    /**
     * Opens a connection to a data source of the current user's tenant.
     */
    public Connection getConnection(Long dataSourceId) throws SQLException {
        // An id from another tenant fails with the same NotFoundException as an id that does not
        // exist.
        DataSourceConfiguration dataSource = dataSourceConfigurationRepository.findById(dataSourceId)
                .filter(candidate -> candidate.getTenantId().equals(SecurityUtils.getCurrentUserObject().getTenantId()))
                .orElseThrow(() -> new NotFoundException("No data source found with id " + dataSourceId));
        // The caller receives an open connection and is responsible for closing it.
        return DriverManager.getConnection(dataSource.getJdbcUrl(), dataSource.getUsername(), dataSource.getPassword());
    }

    protected void update(DataSourceConfiguration dataSource, DataSourceRepresentation representation) {
        dataSource.setName(representation.getName());
        dataSource.setJdbcUrl(representation.getJdbcUrl());
        dataSource.setDriverClass(representation.getDriverClass());
        dataSource.setUsername(representation.getUsername());
        // A null password keeps the stored one, so updates may omit it. The other fields are
        // overwritten, null included.
        if (representation.getPassword() != null) {
            dataSource.setPassword(representation.getPassword());
        }
    }

    protected DataSourceConfiguration getManageableDataSource(Long dataSourceId) {
        DataSourceConfiguration dataSource = dataSourceConfigurationRepository.findById(dataSourceId)
                .orElseThrow(() -> new NotFoundException("No data source found with id " + dataSourceId));
        // The tenant stored on the data source, not one named in the request, decides whether the
        // current user may change it.
        SecurityUtils.checkCurrentUserCanManageTenant(dataSource.getTenantId());
        return dataSource;
    }
}
