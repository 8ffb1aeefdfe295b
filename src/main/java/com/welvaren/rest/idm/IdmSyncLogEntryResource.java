/*
 * Binds sync log entry routes to behaviour inherited from AbstractIdmSyncLogEntryResource. Each
 * override only adds the request mapping, timing and a 200 status, then calls the superclass
 * method with the same arguments.
 */
package com.welvaren.rest.idm;

import com.welvaren.model.idm.SyncLogEntryRepresentation;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IdmSyncLogEntryResource extends AbstractIdmSyncLogEntryResource {

    @Override
    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/rest/idm-sync-log-entries", method = RequestMethod.GET, produces = "application/json")
    public List<SyncLogEntryRepresentation> getSyncLogEntries(@RequestParam(required = false) Long tenantId,
                                                              @RequestParam(required = false) Integer page,
                                                              @RequestParam(required = false) Integer size) {
        // All three parameters are optional and reach the superclass as null when omitted. The
        // route sits outside the /rest/admin prefix used by the other controllers here.
        return super.getSyncLogEntries(tenantId, page, size);
    }


    @Override
    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/rest/idm-sync-log-entries/{syncLogEntryId}/logfile", method = RequestMethod.GET, produces = "application/json")
    public void getLogFile(@PathVariable Long syncLogEntryId, HttpServletResponse response) {
        // The handler returns void and hands the servlet response to the superclass, so whatever
        // the client receives is written to that response directly.
        super.getLogFile(syncLogEntryId, response);
    }
}
