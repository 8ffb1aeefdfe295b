package com.welvaren.api;

import com.welvaren.model.idm.SyncLogEntryRepresentation;
import com.welvaren.rest.idm.AbstractIdmSyncLogEntryResource;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Retrieve sync log entries
 */
@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "idm-sync", description = "Retrieve identity management sync logs")
public class ApiIdmSyncLogEntryResource extends AbstractIdmSyncLogEntryResource {

    /**
     * List sync log entries.
     * GET enterprise/idm-sync-log-entries
     * Args:
     * size
     * tenantId
     * start - alias for page
     * page - alias for start
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/idm-sync-log-entries", method = RequestMethod.GET)
    @Operation(summary = "List sync log entries")
    public List<SyncLogEntryRepresentation> getSyncLogEntries(
            @RequestParam(required = false) Long tenantId,
            @RequestParam(required = false) Integer page,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer size) {
        // Alias for "page"
        if (start != null) {
            // When start is given it wins over page, even if both are sent.
            return super.getSyncLogEntries(tenantId, start, size);
        } else {
            // A null page is passed through as is when neither alias is given.
            return super.getSyncLogEntries(tenantId, page, size);
        }
    }

    /**
     * Get a log file for the given sync log entry.
     * GET enterprise/idm-sync-log-entries/{syncLogEntryId}/logfile
     * This operation returns a log file associated with the given SyncLogEntry.
     *
     * @param syncLogEntryId the unique identifier of the sync log entry to get
     */
    @Override
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/idm-sync-log-entries/{syncLogEntryId}/logfile", method = RequestMethod.GET)
    @Operation(summary = "Get log file for a sync log entry")
    public void getLogFile(@PathVariable Long syncLogEntryId, HttpServletResponse response) {
        // Delegates to the inherited logic; the override exists to bind it to this controller's
        // path and annotations.
        super.getLogFile(syncLogEntryId, response);
    }
}
