/*
 * Maps the data model editor calls under /rest/data-models onto the data model service: listing,
 * fetching, import, export, history, saving, validation, and browsing the tables and columns of a
 * data source. The handlers are thin pass-throughs. The only local logic reads the list filter
 * from the raw query string and serializes one import result to JSON text. The class-level access
 * annotation applies to every handler.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.DataModelSaveRepresentation;
import com.welvaren.model.editor.datamodel.DataModelAttributeRepresentation;
import com.welvaren.model.editor.datamodel.DataModelDefinitionRepresentation;
import com.welvaren.model.editor.datamodel.DataModelEntityRepresentation;
import com.welvaren.model.editor.datamodel.DataModelRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoDataModelService;
import com.welvaren.service.exception.InternalServerErrorException;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/rest/data-models")
@AllowAdminsAndKickstartUsers
public class DataModelResource {
    
    /**
     * Used only to record serialization failures in importDataModelText.
     */
    private static final Logger logger = LoggerFactory.getLogger(DataModelResource.class);

    @Autowired
    protected AlfrescoDataModelService dataModelService;
    
    /**
     * Jackson mapper used only by importDataModelText to turn the imported model into a JSON
     * string.
     */
    @Autowired
    protected ObjectMapper objectMapper;

    @Timed
    @RequestMapping(value = "", method = RequestMethod.GET, produces = "application/json")
    public ResultListDataRepresentation<DataModelRepresentation> getDataModels(
            @RequestParam(required = true) Long referenceId, HttpServletRequest request) {
        
        // The filter is read by hand from the UTF-8 decoded query string rather than bound as a
        // parameter. Name matching ignores case, and because the loop never stops early the last
        // occurrence wins: ?referenceId=1&filter=a&FILTER=b gives "b". With no filter, null is
        // passed on.
        String filter = null;
        List<NameValuePair> params = URLEncodedUtils.parse(request.getQueryString(), Charset.forName("UTF-8"));
        if (params != null) {
            for (NameValuePair nameValuePair : params) {
                if ("filter".equalsIgnoreCase(nameValuePair.getName())) {
                    filter = nameValuePair.getValue();
                }
            }
        }
        
        return dataModelService.getDataModels(referenceId, filter);
    }
    
    @Timed
    @RequestMapping(value = "/{dataModelId}", method = RequestMethod.GET, produces = "application/json")
    public DataModelRepresentation getDataModel(@PathVariable Long dataModelId) {
        return dataModelService.getDataModel(dataModelId);
    }
    
    @Timed
    @RequestMapping(value = "/{dataModelId}/export", method = RequestMethod.GET)
    public void exportDataModel(HttpServletResponse response, @PathVariable Long dataModelId) {
        // Export writes straight to the servlet response, so the handler itself returns nothing.
        dataModelService.exportDataModel(response, dataModelId);
    }
    
    @RequestMapping(value = "/import-data-model", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public DataModelRepresentation importDataModel(HttpServletRequest request, @RequestParam("file") MultipartFile file) {
        // The raw request is handed to the service along with the upload, and the framework
        // converts the returned model to JSON.
        return dataModelService.importDataModel(request, file);
    }
    
    @RequestMapping(value = "/import-data-model-text", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public String importDataModelText(HttpServletRequest request, @RequestParam("file") MultipartFile file) {
        // Runs the same import as importDataModel but returns the model already serialized to a
        // JSON string, so the body is that text rather than a framework-converted object.
        DataModelRepresentation dataModelRepresentation = dataModelService.importDataModel(request, file);
        String json = null;
        try {
            json = objectMapper.writeValueAsString(dataModelRepresentation);
        } catch (Exception e) {
            // A serialization failure is logged with its cause, then reported to the client as an
            // internal server error with a fixed message.
            logger.error("Error writing imported data model representation json", e);
            throw new InternalServerErrorException("Error writing imported data model representation json");
        }
        return json;
    }

    @Timed
    @RequestMapping(value = "/history/{historyModelId}", method = RequestMethod.GET, produces = "application/json")
    public DataModelRepresentation getHistoricDataModel(@PathVariable Long historyModelId) {
        // Looks up by history id alone, unlike the history export below, which also takes the
        // owning model id.
        return dataModelService.getHistoricDataModel(historyModelId);
    }
    
    @Timed
    @RequestMapping(value = "/{dataModelId}/history/{dataModelHistoryId}/export", method = RequestMethod.GET)
    public void exportDataModelHistory(HttpServletResponse response, @PathVariable Long dataModelId, @PathVariable Long dataModelHistoryId) {
        dataModelService.exportDataModelHistory(response, dataModelId, dataModelHistoryId);
    }

    @Timed
    @RequestMapping(value = "/editor-values", method = RequestMethod.GET, produces = "application/json")
    public List<DataModelDefinitionRepresentation> getEditorValues(HttpServletRequest request) {
        // Repeated dataModelId parameters are collected as strings, e.g.
        // ?dataModelId=3&dataModelId=7 gives ["3","7"]. With none, the servlet API returns null
        // and that null is passed on unchanged.
        String[] dataModelIds = request.getParameterValues("dataModelId");
        return dataModelService.getEditorValues(dataModelIds);
    }
    
    @Timed
    @RequestMapping(value = "/{dataModelId}", method = RequestMethod.PUT, produces = "application/json")
    public DataModelRepresentation saveDataModel(@PathVariable Long dataModelId, @RequestBody DataModelSaveRepresentation saveRepresentation) {
        // Saving and validation take the same body type; validation returns a list of errors
        // instead of the saved model.
        return dataModelService.saveDataModel(dataModelId, saveRepresentation);
    }

    @Timed
    @RequestMapping(value = "/{dataModelId}/validate", method = RequestMethod.PUT, produces = "application/json")
    public List<ValidationErrorRepresentation> validateModel(@PathVariable Long dataModelId, @RequestBody DataModelSaveRepresentation saveRepresentation) {
        return dataModelService.validateModel(dataModelId, saveRepresentation);
    }

    @RequestMapping(value = "/databases/{dataSourceId}/tables", method = RequestMethod.GET, produces = "application/json")
    public List<DataModelEntityRepresentation> getDataSourceEntities(@PathVariable Long dataSourceId) {
        // Table and column lookups are keyed by data source id, and the table name for the
        // attribute lookup comes straight from the path.
        return dataModelService.getDataSourceEntities(dataSourceId);

    }

    @RequestMapping(value = "/databases/{dataSourceId}/tables/{tableName}/attributes", method = RequestMethod.GET, produces = "application/json")
    public List<DataModelAttributeRepresentation> getDataSourceAttributes(@PathVariable Long dataSourceId, @PathVariable String tableName) {
        return dataModelService.getDataSourceAttributes(dataSourceId, tableName);
    }

}
