/*
 * Runs decision tables at run time, copying their definitions when an app is deployed.
 * deployDecisionTables takes the keys found in the delegate expressions of the process JSON. For
 * each key it stores a RuntimeDecisionTable that carries the model's editor JSON as it stood then.
 * When a service task runs, delegate finds the table by key within the running process's app
 * deployment. It then evaluates the rule entries as Spring expressions, sets the output variables
 * and saves a DecisionAudit. Reads are limited to tables of tenants the current user can see.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.domain.editor.Model;
import com.welvaren.domain.runtime.DecisionAudit;
import com.welvaren.domain.runtime.RuntimeAppDeployment;
import com.welvaren.domain.runtime.RuntimeDecisionTable;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.RuntimeDecisionTableRepresentation;
import com.welvaren.repository.runtime.DecisionAuditRepository;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.repository.runtime.RuntimeDecisionTableRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.AlfrescoDecisionTableService;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.NotFoundException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.ExpressionException;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Decision tables at run time: deployed with the apps whose processes run them, and run by a
 * service task whose delegate expression is ${decisionTableService.delegate('key')}.
 */
@Service
@Transactional
public class DecisionTableService {

    /** How a service task names the decision table it runs. */
    public static final Pattern DELEGATE_EXPRESSION = Pattern.compile("decisionTableService\\.delegate\\('([^']+)'\\)");

    /**
     * One parser is shared, while evaluate creates a fresh evaluation context for each call.
     */
    protected final SpelExpressionParser expressionParser = new SpelExpressionParser();

    @Autowired
    protected RuntimeDecisionTableRepository decisionTableRepository;

    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected DecisionAuditRepository decisionAuditRepository;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    @Autowired
    protected ObjectMapper objectMapper;

    public RuntimeDecisionTableRepresentation getDecisionTable(Long decisionTableId) {
        // A table of a tenant the user cannot see is reported as not found.
        return new RuntimeDecisionTableRepresentation(getVisibleDecisionTable(decisionTableId));
    }

    public JsonNode getEditorJsonModelForDecisionTable(Long decisionTableId) {
        // Returns the definition copied at deploy time, not the model's current state.
        return modelService.readJson(getVisibleDecisionTable(decisionTableId).getDefinitionJson());
    }

    /**
     * @param nameLike, keyLike, tenantIdLike parts of the name, key and tenant id; % stands for anything
     * @param deploymentId only those of an app deployment
     * @param sort name, key or created (the default); order asc or desc (the default)
     */
    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> findDmnDecisionTable(String nameLike, String keyLike, String tenantIdLike,
            Long deploymentId, String sort, String order, Integer start, Integer size) {
        // Any sort value other than name or key sorts by creation time.
        Comparator<RuntimeDecisionTable> comparator = "name".equals(sort) ? Comparator.comparing(RuntimeDecisionTable::getName)
                : "key".equals(sort) ? Comparator.comparing(RuntimeDecisionTable::getDecisionKey) : Comparator.comparing(RuntimeDecisionTable::getCreated);
        List<RuntimeDecisionTable> tables = getVisibleDecisionTables().stream()
                .filter(table -> like(table.getName(), nameLike) && like(table.getDecisionKey(), keyLike)
                        && like(String.valueOf(table.getTenantId()), tenantIdLike) && (deploymentId == null || deploymentId.equals(table.getAppDeploymentId())))
                .sorted("asc".equalsIgnoreCase(order) ? comparator : comparator.reversed()).collect(Collectors.toList());
        // Paging is applied after sorting. With 25 matches, start 20 and size 10, five tables are
        // returned, and a null size means no limit.
        int first = start != null ? start : 0;
        ResultListDataRepresentation<RuntimeDecisionTableRepresentation> result = new ResultListDataRepresentation<>(tables.stream().skip(first)
                .limit(size != null ? size : Integer.MAX_VALUE).map(RuntimeDecisionTableRepresentation::new).collect(Collectors.toList()));
        // The total is the number of matches before paging, 25 in the example above.
        result.setTotal((long) tables.size());
        result.setStart(first);
        return result;
    }

    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> getDecisionTables(Long deploymentId) {
        return findDmnDecisionTable(null, null, null, deploymentId, "name", "asc", null, null);
    }

    /**
     * The decision tables that a deployed process runs.
     */
    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> getProcessDefinitionDecisionTables(String processDefinitionId) {
        // The app deployment is found through the engine deployment of a process definition the
        // user can see.
        RuntimeAppDeployment deployment = appDeploymentRepository.findByDeploymentId(
                processDefinitionService.getVisibleProcessDefinition(processDefinitionId).getDeploymentId());
        List<String> keys = decisionKeys(processDefinitionService.getProcessJson(processDefinitionId));
        return new ResultListDataRepresentation<>(getVisibleDecisionTables().stream()
                .filter(table -> deployment != null && deployment.getId().equals(table.getAppDeploymentId()) && keys.contains(table.getDecisionKey()))
                .map(RuntimeDecisionTableRepresentation::new).collect(Collectors.toList()));
    }

    /**
     * Deploys, with an app deployment, the decision tables that its process runs.
     *
     * @return whether it deployed any
     */
    public boolean deployDecisionTables(RuntimeAppDeployment deployment, JsonNode processJson) {
        boolean deployed = false;
        // A key used by two service tasks appears twice and yields two stored tables.
        for (String key : decisionKeys(processJson)) {
            // The model is looked up among those the current user sees. A missing key throws
            // NotFoundException and ends the loop.
            Model model = getDecisionTableModel(key);
            RuntimeDecisionTable table = new RuntimeDecisionTable();
            table.setName(model.getName());
            table.setDecisionKey(key);
            table.setDescription(model.getDescription());
            table.setModelId(model.getId());
            table.setAppDeploymentId(deployment.getId());
            table.setTenantId(deployment.getTenantId());
            table.setCreated(new Date());
            // The editor JSON is copied as it stands now, so later edits to the model do not reach
            // this deployment.
            table.setDefinitionJson(model.getModelEditorJson());
            decisionTableRepository.save(table);
            // True once at least one key was deployed.
            deployed = true;
        }
        return deployed;
    }

    /**
     * The delegate that runs the decision table with the key, as deployed with the running
     * process: it sets the outputs of the rules that the variables match and records an audit.
     */
    public JavaDelegate delegate(String decisionKey) {
        return execution -> {
            // The execution is cast so that its definition id, instance id and current activity
            // can be read.
            org.activiti.engine.runtime.ProcessInstance instance = (org.activiti.engine.runtime.ProcessInstance) execution;
            RuntimeAppDeployment deployment = appDeploymentRepository.findByDeploymentId(
                    repositoryService.getProcessDefinition(instance.getProcessDefinitionId()).getDeploymentId());
            // Only a table stored with the running process's own app deployment is used. Without
            // one, the engine gets an ActivitiException.
            RuntimeDecisionTable table = decisionTableRepository.findAll().stream()
                    .filter(candidate -> decisionKey.equals(candidate.getDecisionKey()) && deployment != null
                            && deployment.getId().equals(candidate.getAppDeploymentId()))
                    .findFirst().orElseThrow(() -> new ActivitiException("No decision table " + decisionKey + " is deployed with the process"));
            JsonNode definition = modelService.readJson(table.getDefinitionJson());
            ObjectNode trail = objectMapper.createObjectNode();
            ObjectNode inputs = trail.putObject("inputVariables");
            // Input values are recorded before any rule runs, so the trail shows what the rules
            // saw.
            definition.path("inputExpressions").forEach(input -> inputs.putPOJO(input.path("variableId").asText(),
                    execution.getVariable(input.path("variableId").asText())));
            ArrayNode appliedRules = trail.putArray("appliedRules");
            ArrayNode calculatedValues = trail.putArray("calculatedValues");
            // Rules are numbered from 1 in definition order, and the number is used only for the
            // audit title.
            int ruleNumber = 0;
            for (JsonNode rule : definition.path("rules")) {
                ruleNumber++;
                // Variables are read again for each rule, so outputs set by an earlier match are
                // seen by later rules under the ANY policy.
                if (matches(rule, definition, execution.getVariables())) {
                    ObjectNode applied = appliedRules.addObject().put("title", "Rule " + ruleNumber);
                    ArrayNode expressions = applied.putArray("expressions");
                    for (JsonNode input : definition.path("inputExpressions")) {
                        expressions.addObject().put("variable", input.path("variableId").asText()).put("type", "input")
                                .put("value", rule.path("inputEntries").path(input.path("id").asText()).asText("-"));
                    }
                    for (JsonNode output : definition.path("outputExpressions")) {
                        String entry = rule.path("outputEntries").path(output.path("id").asText()).asText();
                        // An empty entry sets the output to null. Otherwise the entry is evaluated
                        // with no input, so 'high' gives the string high and 42 gives the integer
                        // 42.
                        Object value = StringUtils.isEmpty(entry) ? null : evaluate(entry, null);
                        execution.setVariable(output.path("variableId").asText(), value);
                        expressions.addObject().put("variable", output.path("variableId").asText()).put("type", "output").put("value", entry);
                        calculatedValues.addObject().put("name", output.path("variableId").asText()).put("value", Objects.toString(value, null));
                    }
                    // With ANY, every matching rule applies, and a later match overwrites shared
                    // outputs. Any other policy, a missing one included, stops at the first match:
                    // if rules 1 and 3 match, only rule 1 applies.
                    if (!"ANY".equals(definition.path("hitPolicy").asText())) {
                        break;
                    }
                }
            }
            // The audit is saved even when no rule matched, with an empty appliedRules list.
            DecisionAudit audit = new DecisionAudit();
            audit.setDecisionTableId(table.getId());
            audit.setDecisionKey(decisionKey);
            audit.setDmnDeploymentId(table.getAppDeploymentId());
            audit.setProcessInstanceId(instance.getId());
            audit.setActivityId(instance.getCurrentActivityId());
            audit.setTenantId(table.getTenantId());
            audit.setCreated(new Date());
            audit.setAuditTrailJson(trail.toString());
            decisionAuditRepository.save(audit);
        };
    }

    protected boolean matches(JsonNode rule, JsonNode definition, java.util.Map<String, Object> variables) {
        for (JsonNode input : definition.path("inputExpressions")) {
            String condition = rule.path("inputEntries").path(input.path("id").asText()).asText().trim();
            // An empty or "-" entry matches anything. Otherwise the converted condition is
            // evaluated with the variable as #input and must return Boolean TRUE; null or any
            // other result counts as no match.
            if (!condition.isEmpty() && !"-".equals(condition)
                    && !Boolean.TRUE.equals(evaluate(AlfrescoDecisionTableService.toConditionExpression(condition), variables.get(input.path("variableId").asText())))) {
                return false;
            }
        }
        return true;
    }

    protected Object evaluate(String expression, Object input) {
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("input", input);
        try {
            // Parse and evaluation failures are both ExpressionExceptions and reach the engine as
            // an ActivitiException.
            return expressionParser.parseExpression(expression).getValue(context);
        } catch (ExpressionException e) {
            throw new ActivitiException("The decision table cannot evaluate " + expression + ": " + e.getMessage());
        }
    }

    /**
     * The decision table model with the key, among those the current user sees.
     */
    public Model getDecisionTableModel(String key) {
        // Searches the decision table models the current user sees and takes the first whose key
        // matches.
        return modelService.findModels(null, null, AbstractModel.MODEL_TYPE_DECISION_TABLE, null).stream()
                .filter(table -> key.equals(table.getKey())).findFirst()
                .orElseThrow(() -> new NotFoundException("No decision table found with key " + key));
    }

    /**
     * The keys of the decision tables that the process's service tasks run.
     */
    public List<String> decisionKeys(JsonNode processJson) {
        List<String> keys = new ArrayList<>();
        // Only the top-level elements array is scanned. An element without a delegate expression
        // gives empty text, which never matches.
        for (JsonNode element : processJson.path("elements")) {
            Matcher matcher = DELEGATE_EXPRESSION.matcher(element.path("delegateExpression").asText());
            if (matcher.find()) {
                // The expression is found anywhere in the text, so
                // ${decisionTableService.delegate('risk')} yields the key risk.
                keys.add(matcher.group(1));
            }
        }
        return keys;
    }

    protected List<RuntimeDecisionTable> getVisibleDecisionTables() {
        // Filters every stored table by whether the current user may see its tenant.
        return decisionTableRepository.findAll().stream().filter(table -> SecurityUtils.currentUserCanSeeTenant(table.getTenantId())).collect(Collectors.toList());
    }

    protected RuntimeDecisionTable getVisibleDecisionTable(Long decisionTableId) {
        return getVisibleDecisionTables().stream().filter(table -> table.getId().equals(decisionTableId)).findFirst()
                .orElseThrow(() -> new NotFoundException("No decision table found with id " + decisionTableId));
    }

    protected boolean like(String value, String pattern) {
        // A null pattern matches everything. Otherwise each % is removed and the rest must occur
        // as one substring, ignoring case, so "%ris%" matches "Risk score" and "a%c" needs "ac". A
        // null value never matches a given pattern.
        return pattern == null || StringUtils.containsIgnoreCase(value, pattern.replace("%", ""));
    }
}
