/*
 * Exposes license handling over REST: a POST uploads a license file, and its text and original
 * file name go to the license service. A GET reports whether upload is allowed together with the
 * status, warning and multi-tenant values read from static license status. Read and rejection
 * failures on import become HTTP errors.
 */
package com.welvaren.rest.common;

import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.license.LicenseService;
import com.welvaren.service.license.LicenseStatus;
import com.alfresco.license.LicenseException;

import java.io.IOException;
import java.io.StringWriter;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class LicenseResource {

    @Autowired
    protected ProcessEngineConfigurationImpl processEngineConfiguration;

    @Autowired
    protected LicenseService licenseService;

    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/rest/license", method = RequestMethod.POST, produces = "application/json")
    public void importLicense(@RequestParam("file") MultipartFile file) {
        // The client's original file name travels with the content; Spring may give null here if
        // the client sent none.
        String fileName = file.getOriginalFilename();

        StringWriter writer = new StringWriter();
        try {
            // The whole upload is buffered in memory as one string before import, and this
            // IOUtils.copy overload decodes the bytes with the platform default charset.
            IOUtils.copy(file.getInputStream(), writer);
        } catch(IOException e) {
            throw new ActivitiException("It was not possible to read the license");
        }

        try {
            licenseService.importLicense(fileName, writer.toString());
        } catch(LicenseException e) {
            // A license the service rejects is reported as a bad request carrying the service's
            // message and cause, so the client learns why the license failed.
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    @RequestMapping(value = "/rest/license", method = RequestMethod.GET, produces = "application/json")
    public LicenseRepresentation getLicenseInfo() {
        LicenseRepresentation response = new LicenseRepresentation();
        // Only the upload flag comes from the service; the other three fields come from static
        // LicenseStatus accessors, so no request data affects the response.
        response.setAllowUpload(licenseService.getAllowUpload());
        response.setStatus(LicenseStatus.getStatus());
        response.setWarning(LicenseStatus.getWarning());
        response.setMultiTenant(LicenseStatus.getMultiTenant());
        return response;
    }
}
