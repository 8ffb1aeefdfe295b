/*
 * Serves data models kept by the shared model service. Each id is looked up through
 * getDataModelById as a visible model of the data model type. toRepresentation then reads the
 * stored definition and gives it the model's id and name. Saving and validating both take the data
 * model out of the save request through getRepresentation, which rejects a request without one.
 * Validation only checks that a data source, tables and columns are named, and opens no
 * connection. The two data source methods each open their own connection, read JDBC metadata and
 * close it before returning.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.DataModelSaveRepresentation;
import com.welvaren.model.editor.datamodel.DataModelAttributeRepresentation;
import com.welvaren.model.editor.datamodel.DataModelDefinitionRepresentation;
import com.welvaren.model.editor.datamodel.DataModelEntityRepresentation;
import com.welvaren.model.editor.datamodel.DataModelRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.idm.AlfrescoIdmDataSourceService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Data models: entities and attributes stored in the tables and columns of a data source, with
 * their versions, validation, export and import, and the tables and columns a data source offers.
 */
@Service
@Transactional
public class AlfrescoDataModelService {

    /**
     * Definition field name passed to importModel for data models; in this class it is used only
     * at import.
     */
    public static final String DEFINITION_FIELD = "dataModelDefinition";

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoIdmDataSourceService dataSourceService;

    public ResultListDataRepresentation<DataModelRepresentation> getDataModels(Long referenceId, String filter) {
        // The filter and a name-ascending sort go to findModels, and every model found is mapped
        // through toRepresentation, so each entry carries its full definition.
        return new ResultListDataRepresentation<>(modelService.findModels(filter, "nameAsc", AbstractModel.MODEL_TYPE_DATA_MODEL, referenceId)
                .stream().map(this::toRepresentation).collect(Collectors.toList()));
    }

    public DataModelRepresentation getDataModel(Long dataModelId) {
        return toRepresentation(getDataModelById(dataModelId));
    }

    public void exportDataModel(HttpServletResponse response, Long dataModelId) {
        Model model = getDataModelById(dataModelId);
        // The model and its representation go to writeJsonFile together, so the file holds the
        // definition that importDataModel reads back.
        modelService.writeJsonFile(response, model, toRepresentation(model));
    }

    /**
     * Makes a new data model of a file that an export wrote.
     */
    public DataModelRepresentation importDataModel(HttpServletRequest request, MultipartFile file) {
        // The imported model is read back through toRepresentation like any stored data model.
        return toRepresentation(modelService.importModel(file, AbstractModel.MODEL_TYPE_DATA_MODEL, DEFINITION_FIELD));
    }

    public DataModelRepresentation getHistoricDataModel(Long historyModelId) {
        return toRepresentation(modelService.getVisibleModelHistory(historyModelId, AbstractModel.MODEL_TYPE_DATA_MODEL));
    }

    public void exportDataModelHistory(HttpServletResponse response, Long dataModelId, Long dataModelHistoryId) {
        // This looks up the current data model through the same visibility lookup as the other
        // methods, and its result is not kept.
        getDataModelById(dataModelId);
        AbstractModel history = modelService.getModelHistory(dataModelId, dataModelHistoryId);
        modelService.writeJsonFile(response, history, toRepresentation(history));
    }

    /**
     * The definitions of the data models named, as the editors load them.
     */
    public List<DataModelDefinitionRepresentation> getEditorValues(String[] dataModelIds) {
        // A null array gives an empty list. Each id is parsed with Long.valueOf, so a non-numeric
        // id throws NumberFormatException. Results keep the order of the ids, and a repeated id
        // gives a repeated definition.
        return dataModelIds == null ? List.of() : Arrays.stream(dataModelIds)
                .map(dataModelId -> getDataModel(Long.valueOf(dataModelId)).getDataModelDefinition()).collect(Collectors.toList());
    }

    public DataModelRepresentation saveDataModel(Long dataModelId, DataModelSaveRepresentation saveRepresentation) {
        Model model = getDataModelById(dataModelId);
        DataModelRepresentation representation = getRepresentation(saveRepresentation);
        // The definition is taken from the request's representation, along with the new-version
        // flag and comment.
        modelService.saveDefinition(model, representation, representation.getDataModelDefinition(), saveRepresentation.isNewVersion(),
                saveRepresentation.getComment());
        return toRepresentation(model);
    }

    /**
     * What is missing: a data source, a table for each entity, a column for each attribute.
     */
    public List<ValidationErrorRepresentation> validateModel(Long dataModelId, DataModelSaveRepresentation saveRepresentation) {
        // The current model is looked up only as a check, and its result is not kept.
        getDataModelById(dataModelId);
        DataModelDefinitionRepresentation definition = getRepresentation(saveRepresentation).getDataModelDefinition();
        // A missing definition is a bad request, not a validation error in the returned list.
        if (definition == null) {
            throw new BadRequestException("The data model's definition is required");
        }
        List<ValidationErrorRepresentation> errors = new ArrayList<>();
        if (definition.getDataSourceId() == null) {
            // Each error passes null as its first argument and the name of the element at fault as
            // its second.
            errors.add(new ValidationErrorRepresentation(null, definition.getName(), "The data model names no data source"));
        }
        // Null entity or attribute lists count as empty, so a definition without entities can
        // yield at most the data source error.
        for (DataModelEntityRepresentation entity : definition.getEntities() != null ? definition.getEntities() : List.<DataModelEntityRepresentation>of()) {
            if (StringUtils.isEmpty(entity.getTableName())) {
                errors.add(new ValidationErrorRepresentation(null, entity.getName(), "The entity names no table"));
            }
            for (DataModelAttributeRepresentation attribute : entity.getAttributes() != null ? entity.getAttributes() : List.<DataModelAttributeRepresentation>of()) {
                if (StringUtils.isEmpty(attribute.getColumnName())) {
                    // The element is named as entity dot attribute. For example, attribute "total"
                    // of entity "Order" gives "Order.total".
                    errors.add(new ValidationErrorRepresentation(null, entity.getName() + "." + attribute.getName(), "The attribute names no column"));
                }
            }
        }
        return errors;
    }

    /**
     * The tables of a data source, but for the database's own, as entities named after them.
     */
    public List<DataModelEntityRepresentation> getDataSourceEntities(Long dataSourceId) {
        List<DataModelEntityRepresentation> entities = new ArrayList<>();
        // Try-with-resources closes the result set and the connection even when reading fails.
        // Null catalog and schema, with the "%" pattern and only the TABLE type, ask for the
        // tables of every schema, without views.
        try (Connection connection = dataSourceService.getConnection(dataSourceId);
                ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[] {"TABLE"})) {
            while (tables.next()) {
                // Matched case-insensitively. A null schema is not equal to it, so that table is
                // kept.
                if ("INFORMATION_SCHEMA".equalsIgnoreCase(tables.getString("TABLE_SCHEM"))) {
                    continue;
                }
                DataModelEntityRepresentation entity = new DataModelEntityRepresentation();
                entity.setName(tables.getString("TABLE_NAME"));
                // No schema is kept, so tables of the same name in two schemas give two equal
                // entities.
                entity.setTableName(tables.getString("TABLE_NAME"));
                entities.add(entity);
            }
        } catch (SQLException e) {
            // A SQLException becomes a BadRequestException that carries the driver's message.
            throw new BadRequestException("The tables of data source " + dataSourceId + " could not be read: " + e.getMessage());
        }
        return entities;
    }

    /**
     * The columns of a table, as attributes named after them with the columns' SQL types.
     */
    public List<DataModelAttributeRepresentation> getDataSourceAttributes(Long dataSourceId, String tableName) {
        List<DataModelAttributeRepresentation> attributes = new ArrayList<>();
        try (Connection connection = dataSourceService.getConnection(dataSourceId);
                ResultSet columns = connection.getMetaData().getColumns(null, null, tableName, "%")) {
            while (columns.next()) {
                DataModelAttributeRepresentation attribute = new DataModelAttributeRepresentation();
                attribute.setName(columns.getString("COLUMN_NAME"));
                attribute.setColumnName(columns.getString("COLUMN_NAME"));
                // TYPE_NAME is the database's own name for the type, such as VARCHAR, not a type
                // of the data model.
                attribute.setType(columns.getString("TYPE_NAME"));
                attributes.add(attribute);
            }
        } catch (SQLException e) {
            throw new BadRequestException("The columns of table " + tableName + " could not be read: " + e.getMessage());
        }
        return attributes;
    }

    /**
     * Shared by save and validate, so both reject a request without a data model representation
     * the same way.
     */
    protected DataModelRepresentation getRepresentation(DataModelSaveRepresentation saveRepresentation) {
        if (saveRepresentation.getDataModelRepresentation() == null) {
            throw new BadRequestException("The data model representation is required");
        }
        return saveRepresentation.getDataModelRepresentation();
    }

    protected Model getDataModelById(Long dataModelId) {
        return modelService.getVisibleModel(dataModelId, AbstractModel.MODEL_TYPE_DATA_MODEL);
    }

    protected DataModelRepresentation toRepresentation(AbstractModel model) {
        // The stored definition's id and name are overwritten with the model's, so the result
        // always shows the model's current id and name.
        DataModelDefinitionRepresentation definition = modelService.readDefinition(model, DataModelDefinitionRepresentation.class);
        definition.setId(model.getId());
        definition.setName(model.getName());
        return new DataModelRepresentation(model, definition);
    }
}
