/*
 * Spring Data JPA repository of data source configurations, listing those of one tenant through a
 * derived query.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.DataSourceConfiguration;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DataSourceConfigurationRepository extends JpaRepository<DataSourceConfiguration, Long> {

    List<DataSourceConfiguration> findByTenantId(Long tenantId);
}
