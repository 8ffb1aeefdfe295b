/*
 * Serves decision table models kept by the shared model service. Ids are looked up as visible
 * models of the decision table type. A representation pairs the model with its editor JSON as
 * parsed by readJson. Validation works on the raw JSON: it checks the hit policy and collects the
 * input and output column ids. It then matches each rule's entry keys to those ids and parses
 * non-blank values with one shared parser, after rewriting input conditions through
 * toConditionExpression. Expressions are parsed, never evaluated.
 */
package com.welvaren.service.editor;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.DecisionTableSaveRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.decisiontable.DecisionTableRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.ParseException;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Decision table models: their definitions, versions, validation, export and import. A rule's
 * input condition is read as a Spring expression on #input, such as "#input > 10"; its output
 * values are Spring expressions too.
 */
@Service
@Transactional
public class AlfrescoDecisionTableService {

    /**
     * Validation passes only these two values, compared case-sensitively.
     */
    public static final Set<String> HIT_POLICIES = Set.of("FIRST", "ANY");
    public static final String DEFINITION_FIELD = "decisionTableDefinition";

    /**
     * One parser instance is reused for every entry this service checks.
     */
    protected final SpelExpressionParser expressionParser = new SpelExpressionParser();

    @Autowired
    protected AlfrescoModelService modelService;

    public DecisionTableRepresentation getDecisionTable(Long decisionTableId) {
        return toRepresentation(getDecisionTableModel(decisionTableId));
    }

    /**
     * The decision tables of a model (or all), whose name or description holds the filter, without
     * their definitions.
     */
    public ResultListDataRepresentation<DecisionTableRepresentation> getDecisionTables(Long referenceId, String filter) {
        // findModels gets no filter. Filtering happens here and is case-insensitive on the name
        // and description joined by a space. For example, filter "risk" keeps a table named
        // "Credit" described as "Risk score". Entries carry a null definition.
        return new ResultListDataRepresentation<>(modelService.findModels(null, "nameAsc", AbstractModel.MODEL_TYPE_DECISION_TABLE, referenceId)
                .stream()
                .filter(table -> filter == null || (table.getName() + " " + table.getDescription()).toLowerCase().contains(filter.toLowerCase()))
                .map(table -> new DecisionTableRepresentation(table, null))
                .collect(Collectors.toList()));
    }

    public List<DecisionTableRepresentation> getDecisionTables(String[] decisionTableIds) {
        // The array must not be null. Each id is parsed with Long.valueOf and loaded in full
        // through getDecisionTable.
        return Arrays.stream(decisionTableIds).map(id -> getDecisionTable(Long.valueOf(id))).collect(Collectors.toList());
    }

    public void exportDecisionTable(HttpServletResponse response, Long decisionTableId) {
        Model model = getDecisionTableModel(decisionTableId);
        modelService.writeJsonFile(response, model, toRepresentation(model));
    }

    /**
     * Makes a new decision table of a file that an export wrote.
     */
    public ModelRepresentation importDecisionTable(HttpServletRequest request, MultipartFile file) {
        // The result is a plain ModelRepresentation without the definition.
        return new ModelRepresentation(modelService.importModel(file, AbstractModel.MODEL_TYPE_DECISION_TABLE, DEFINITION_FIELD));
    }

    public DecisionTableRepresentation getHistoricDecisionTable(Long historyModelId) {
        return toRepresentation(modelService.getVisibleModelHistory(historyModelId, AbstractModel.MODEL_TYPE_DECISION_TABLE));
    }

    public void exportHistoricDecisionTable(HttpServletResponse response, Long historyModelId) {
        // The history entry is found by its own id alone, with no current model id to match.
        AbstractModel history = modelService.getVisibleModelHistory(historyModelId, AbstractModel.MODEL_TYPE_DECISION_TABLE);
        modelService.writeJsonFile(response, history, toRepresentation(history));
    }

    public List<ValidationErrorRepresentation> validateModel(Long decisionTableId, DecisionTableSaveRepresentation saveRepresentation) {
        // The current model is looked up only as a check, and its result is not kept.
        getDecisionTableModel(decisionTableId);
        JsonNode definition = getRepresentation(saveRepresentation).getDecisionTableDefinition();
        if (definition == null) {
            throw new BadRequestException("The decision table's definition is required");
        }
        return validateDefinition(definition);
    }

    public DecisionTableRepresentation saveDecisionTable(Long decisionTableId, DecisionTableSaveRepresentation saveRepresentation) {
        Model model = getDecisionTableModel(decisionTableId);
        DecisionTableRepresentation representation = getRepresentation(saveRepresentation);
        modelService.saveDefinition(model, representation, representation.getDecisionTableDefinition(),
                saveRepresentation.isNewVersion(), saveRepresentation.getComment());
        return toRepresentation(model);
    }

    /**
     * What keeps a decision table from being evaluated: an unknown hit policy, a rule entry for a
     * column the table lacks, a condition or an output that does not parse.
     */
    public List<ValidationErrorRepresentation> validateDefinition(JsonNode definition) {
        List<ValidationErrorRepresentation> errors = new ArrayList<>();
        // A missing hitPolicy reads as an empty string through path and asText, so it fails the
        // check.
        if (!HIT_POLICIES.contains(definition.path("hitPolicy").asText())) {
            errors.add(new ValidationErrorRepresentation(null, null, "The hit policy must be one of " + HIT_POLICIES));
        }
        // findValuesAsText collects every "id" field in the whole subtree, including ids nested
        // inside a column.
        List<String> inputIds = definition.path("inputExpressions").findValuesAsText("id");
        List<String> outputIds = definition.path("outputExpressions").findValuesAsText("id");
        // Rules are numbered from 1 in array order for the messages. A missing "rules" node
        // iterates as empty.
        int ruleNumber = 0;
        for (JsonNode rule : definition.path("rules")) {
            ruleNumber++;
            checkEntries(rule.path("inputEntries"), inputIds, true, ruleNumber, errors);
            checkEntries(rule.path("outputEntries"), outputIds, false, ruleNumber, errors);
        }
        return errors;
    }

    /**
     * The Spring expression of a rule's input condition: "> 10" stands for "#input > 10", a bare
     * value such as 'A' for "#input == 'A'".
     */
    public static String toConditionExpression(String condition) {
        // For example, "> 10" becomes "#input > 10", "!= 3" becomes "#input != 3", and 'A' becomes
        // "#input == 'A'". A null condition throws NullPointerException.
        String text = condition.trim();
        return "#input " + (text.startsWith("<") || text.startsWith(">") || text.startsWith("=") || text.startsWith("!") ? text : "== " + text);
    }

    protected void checkEntries(JsonNode entries, List<String> columnIds, boolean conditions, int ruleNumber, List<ValidationErrorRepresentation> errors) {
        // fields() yields nothing for a missing or non-object node, so such a rule produces no
        // errors.
        for (Iterator<Map.Entry<String, JsonNode>> iterator = entries.fields(); iterator.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            // asText turns a number such as 5 into "5" and an object or array into an empty
            // string.
            String text = entry.getValue().asText().trim();
            if (!columnIds.contains(entry.getKey())) {
                // An entry for an unknown column is reported under its key, and its value is not
                // parsed.
                errors.add(new ValidationErrorRepresentation(entry.getKey(), null, "Rule " + ruleNumber + " names an unknown column"));
            } else if (!text.isEmpty() && !"-".equals(text)) {
                try {
                    // Conditions are rewritten first, while outputs are parsed as they stand.
                    // Parsing does not catch an unknown variable or a type mismatch.
                    expressionParser.parseExpression(conditions ? toConditionExpression(text) : text);
                } catch (ParseException e) {
                    // Only ParseException is caught, so any other exception from the parser leaves
                    // validateDefinition.
                    errors.add(new ValidationErrorRepresentation(entry.getKey(), null, "Rule " + ruleNumber + ": " + text + " does not parse"));
                }
            }
        }
    }

    protected DecisionTableRepresentation getRepresentation(DecisionTableSaveRepresentation saveRepresentation) {
        if (saveRepresentation.getDecisionTableRepresentation() == null) {
            throw new BadRequestException("The decision table representation is required");
        }
        return saveRepresentation.getDecisionTableRepresentation();
    }

    protected Model getDecisionTableModel(Long decisionTableId) {
        return modelService.getVisibleModel(decisionTableId, AbstractModel.MODEL_TYPE_DECISION_TABLE);
    }

    protected DecisionTableRepresentation toRepresentation(AbstractModel model) {
        // The definition is the editor JSON parsed by readJson as it was stored, with no typed
        // definition or id and name overwrite as data models get.
        return new DecisionTableRepresentation(model, modelService.readJson(model.getModelEditorJson()));
    }
}
