/*
 * Serves one read-only endpoint that returns the IDM type string reported by the injected info
 * service, unchanged, as the whole response body.
 */
package com.welvaren.rest.idm;

import com.welvaren.service.idm.IdmInfoService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Provides info on the IDM service setup
 */
@RestController
@RequestMapping(value = "/rest/admin/idm-info")
public class IdmInfoResource {

    @Autowired
    private IdmInfoService idmInfoService;

    @RequestMapping(method = RequestMethod.GET, produces = "plain/text")
    @Timed
    public String getIdmInfo() {
        // produces is "plain/text", so this handler only matches requests whose Accept header
        // allows that exact media type.
        return idmInfoService.getIdmType();
    }

}
