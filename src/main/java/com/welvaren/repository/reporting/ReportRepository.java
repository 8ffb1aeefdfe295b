/*
 * Spring Data JPA repository of reports, listing one owner's reports in ascending id order.
 */
package com.welvaren.repository.reporting;

import com.welvaren.domain.reporting.Report;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReportRepository extends JpaRepository<Report, Long> {

    List<Report> findByOwnerIdOrderByIdAsc(Long ownerId);
}
