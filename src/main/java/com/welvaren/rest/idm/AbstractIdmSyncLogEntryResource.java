/*
 * Turns sync log entries from IdmSyncLogEntryService into REST representations and streams the log
 * file of one entry to an HTTP response. getSyncLogEntries chooses paged or full retrieval and
 * hands the list to convert, which builds a lightweight representation per entry. Subclasses
 * inherit the injected service field, which Spring must set before either public method is called.
 */
package com.welvaren.rest.idm;

import com.welvaren.domain.idm.SyncLogEntry;
import com.welvaren.model.idm.SyncLogEntryRepresentation;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.idm.IdmSyncLogEntryService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractIdmSyncLogEntryResource {

    private static final Logger logger = LoggerFactory.getLogger(AbstractIdmSyncLogEntryResource.class);

    @Autowired
    protected IdmSyncLogEntryService idmSyncLogEntryService;

    public List<SyncLogEntryRepresentation> getSyncLogEntries(Long tenantId, Integer page, Integer size) {
        // Paging is used only when both page and size are given; if either one is null, every
        // entry for the tenant is fetched.
        if (page != null && size != null) {
            return convert(idmSyncLogEntryService.getSyncLogEntriesPage(tenantId, page, size));
        } else {
            return convert(idmSyncLogEntryService.getAllSyncLogEntries(tenantId));
        }
    }

    public void getLogFile(Long syncLogEntryId, HttpServletResponse response) {

        InputStream inputStream = idmSyncLogEntryService.getLogFile(syncLogEntryId);
        try {
            ServletOutputStream servletOutputStream = response.getOutputStream();
            // Content type and attachment header are set before any bytes are copied, because
            // headers cannot change once the body is committed; for entry 7 the download name
            // becomes idm-sync-log-7.log.
            response.setContentType("text/plain");
            response.setHeader("Content-disposition", "attachment; filename=idm-sync-log-" + syncLogEntryId + ".log");
            IOUtils.copy(inputStream, servletOutputStream);
        } catch (IOException e) {
            // The IOException is logged and not rethrown, so the caller returns normally and the
            // client may get a partial body.
            logger.warn("Could not write sync log file to response stream", e);
        } finally {
            // The input stream is closed whether or not copying succeeded; the servlet output
            // stream is left to the container.
            IOUtils.closeQuietly(inputStream);
        }
    }

    protected List<SyncLogEntryRepresentation> convert(List<SyncLogEntry> syncLogEntries) {
        // A null list from the service becomes NotFoundException, while an empty list yields an
        // empty result.
        if (syncLogEntries == null) {
            throw new NotFoundException();
        }

        List<SyncLogEntryRepresentation> result = new ArrayList<SyncLogEntryRepresentation>();
        // Only id, type and timestamp are copied into each representation.
        for (SyncLogEntry syncLogEntry : syncLogEntries) {
            SyncLogEntryRepresentation representation = new SyncLogEntryRepresentation();
            representation.setId(syncLogEntry.getId());
            representation.setType(syncLogEntry.getType());
            representation.setTimeStamp(syncLogEntry.getTimeStamp());
            result.add(representation);
        }

        return result;
    }
}
