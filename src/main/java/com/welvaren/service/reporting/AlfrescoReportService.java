/*
 * Keeps each user's saved report definitions and generates them from the engine's history. A
 * report stores its generator id and a JSON array of parameter objects. generate reads the saved
 * values and lets the request's values override them by id. It then keeps only items of the
 * process definitions the user sees, filters them by start date and status, and groups their
 * durations into charts and a table. Every method that takes a reportId goes through getOwnReport
 * first, so another user's report counts as not found. CSV export reuses generate and writes only
 * its table elements.
 */
package com.welvaren.service.reporting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvaren.domain.reporting.Report;
import com.welvaren.model.reporting.ReportDefinitionRepresentation;
import com.welvaren.model.reporting.ReportGeneratorRepresentation;
import com.welvaren.model.reporting.ReportRepresentation;
import com.welvaren.model.reporting.ReportingProcessDefinitionRepresentation;
import com.welvaren.repository.reporting.ReportRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.runtime.AlfrescoProcessDefinitionService;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.HistoryService;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reports on the engine's history, of the process definitions that the user sees. Each user keeps
 * their own reports; a report names its generator and holds its parameter definitions with their
 * saved values. The parameters are processDefinitionId (none: every one), startDate and endDate
 * (yyyy-MM-dd, inclusive, of the start of an instance or the creation of a task), status (all,
 * active or complete) and, for tasks, taskName. A generated report is a JSON object whose elements
 * are numbers, charts and tables.
 */
@Service
@Transactional
public class AlfrescoReportService {

    /**
     * Generator ids are stored on each Report and compared with these constants to choose the
     * branch in generate.
     */
    public static final String PROCESS_OVERVIEW = "process-overview";
    public static final String TASK_OVERVIEW = "task-overview";

    /**
     * This fixed list is the only set of generators; addReportDefinition and generateDefaultReport
     * reject any id that is not in it.
     */
    protected static final List<ReportGeneratorRepresentation> GENERATORS = List.of(
            new ReportGeneratorRepresentation(PROCESS_OVERVIEW, "Process instances overview", "Process instances by process definition and status, with their durations"),
            new ReportGeneratorRepresentation(TASK_OVERVIEW, "Task overview", "Tasks by name and status, with their durations"));

    /**
     * These column names follow the group column, and table fills each row in exactly this order.
     */
    protected static final List<String> COLUMNS = List.of("Total", "Active", "Completed", "Average duration (ms)", "Shortest (ms)", "Longest (ms)");

    @Autowired
    protected ReportRepository reportRepository;

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected ObjectMapper objectMapper;

    public List<ReportGeneratorRepresentation> getReportGenerators() {
        return GENERATORS;
    }

    /** Saves the generator's default report for the current user. */
    public void generateDefaultReport(String generatorId) {
        // An unknown generator id raises NotFoundException before anything is saved.
        ReportGeneratorRepresentation generator = GENERATORS.stream().filter(candidate -> candidate.getId().equals(generatorId)).findFirst()
                .orElseThrow(() -> new NotFoundException("No report generator " + generatorId));
        // In the defaults, null dates mean no bound, status "all" keeps every item, and a null
        // processDefinitionId means every visible definition. Only the task overview gets the
        // extra taskName parameter.
        String parameters = "[{\"id\":\"processDefinitionId\",\"name\":\"Process definition\",\"type\":\"processDefinition\",\"value\":null},"
                + "{\"id\":\"startDate\",\"name\":\"Started from\",\"type\":\"date\",\"value\":null},"
                + "{\"id\":\"endDate\",\"name\":\"Started until\",\"type\":\"date\",\"value\":null},"
                + "{\"id\":\"status\",\"name\":\"Status\",\"type\":\"status\",\"value\":\"all\"}"
                + (TASK_OVERVIEW.equals(generatorId) ? ",{\"id\":\"taskName\",\"name\":\"Task\",\"type\":\"task\",\"value\":null}]" : "]");
        // The new report takes the generator's display name as its own name.
        save(generator.getName(), generatorId, parameters);
    }

    /** Saves the default report of each generator that the current user holds no report of. */
    public void generateDefaultReportsForUser() {
        List<Report> reports = reportRepository.findByOwnerIdOrderByIdAsc(SecurityUtils.getCurrentUserId());
        // A generator counts as covered when any report of the user has its id, whatever that
        // report is called. Calling this again therefore adds nothing for covered generators.
        GENERATORS.stream().filter(generator -> reports.stream().noneMatch(report -> generator.getId().equals(report.getGeneratorId())))
                .forEach(generator -> generateDefaultReport(generator.getId()));
    }

    /**
     * @param appId only the reports of the app; null for all
     */
    public List<ReportRepresentation> getReportsForUser(Long appId) {
        // With appId null every report is kept; otherwise reports with no app or another app are
        // dropped.
        return reportRepository.findByOwnerIdOrderByIdAsc(SecurityUtils.getCurrentUserId()).stream()
                .filter(report -> appId == null || appId.equals(report.getAppId())).map(ReportRepresentation::new).collect(Collectors.toList());
    }

    public Report addReportDefinition(ReportDefinitionRepresentation definition) {
        // A name that is null, empty or whitespace-only, or an unknown generator, gives a
        // BadRequestException that lists the allowed ids.
        if (StringUtils.isBlank(definition.getName()) || GENERATORS.stream().noneMatch(generator -> generator.getId().equals(definition.getGenerator()))) {
            throw new BadRequestException("A report definition needs a name and one of the generators " + GENERATORS.stream()
                    .map(ReportGeneratorRepresentation::getId).collect(Collectors.joining(", ")));
        }
        JsonNode parameters = definition.getParameters();
        // Only the shape is checked: the parameters must be an array and every element must have a
        // non-null id. Names, types and values are stored as sent.
        if (parameters == null || !parameters.isArray() || StreamSupport.stream(parameters.spliterator(), false).anyMatch(parameter -> !parameter.hasNonNull("id"))) {
            throw new BadRequestException("The parameters of a report definition are a list of objects with an id");
        }
        // The parameters are kept as compact JSON text, which parameters later parses back into an
        // array.
        return save(definition.getName(), definition.getGenerator(), parameters.toString());
    }

    public ReportRepresentation getReportParameters(Long reportId) {
        return new ReportRepresentation(getOwnReport(reportId));
    }

    /** The names of the user tasks of the process definition. */
    public Collection<String> getTasksForProcessDefinition(Long reportId, String processDefinitionId) {
        // The result is discarded; the call is made for its ownership check, which throws
        // NotFoundException for a report the user doesn't hold.
        getOwnReport(reportId);
        // The returned definition is unused; only the lookup for the current user matters here.
        processDefinitionService.getVisibleProcessDefinition(processDefinitionId);
        // Takes the "elements" of the definition's JSON that have type UserTask and collects their
        // names. The TreeSet removes duplicate names and sorts them, and a JSON with no "elements"
        // gives an empty set.
        return StreamSupport.stream(processDefinitionService.getProcessJson(processDefinitionId).path("elements").spliterator(), false)
                .filter(element -> "UserTask".equals(element.path("type").asText())).map(element -> element.path("name").asText())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * @param parameterMap parameter values by id, in place of the saved ones
     * @return the generated report as JSON
     */
    public String generateReport(Long reportId, Map<String, Object> parameterMap) {
        // The values in the map apply only to this run; the saved values stay as they are unless
        // saveReport is called.
        return generate(getOwnReport(reportId), parameterMap).toString();
    }

    /** Keeps the parameter values as the report's saved values. */
    public void saveReport(Long reportId, Map<String, Object> parameterMap) {
        Report report = getOwnReport(reportId);
        ArrayNode parameters = parameters(report);
        // Only parameters whose id is a key of the map are changed. Keys that match no saved
        // parameter are dropped rather than added.
        parameters.forEach(parameter -> {
            if (parameterMap.containsKey(parameter.path("id").asText())) {
                ((ObjectNode) parameter).set("value", objectMapper.valueToTree(parameterMap.get(parameter.path("id").asText())));
            }
        });
        // The whole array is written back, so each parameter's other fields, such as name and
        // type, are kept.
        report.setParameters(parameters.toString());
        reportRepository.save(report);
    }

    /**
     * @param reportFields a new name and the id of the report's app (null for none)
     */
    public void updateReport(Long reportId, Map<String, Object> reportFields) {
        Report report = getOwnReport(reportId);
        if (reportFields.containsKey("name")) {
            // A name key that is present but blank is rejected; a missing key leaves the name
            // unchanged.
            if (StringUtils.isBlank((String) reportFields.get("name"))) {
                throw new BadRequestException("A report needs a name");
            }
            report.setName((String) reportFields.get("name"));
        }
        if (reportFields.containsKey("appId")) {
            // An explicit null clears the app. Any number is taken by longValue, so 3.7 becomes 3.
            report.setAppId(reportFields.get("appId") == null ? null : ((Number) reportFields.get("appId")).longValue());
        }
        reportRepository.save(report);
    }

    public void deleteReport(Long reportId) {
        // The ownership check runs first, so another user's report id raises NotFoundException and
        // nothing is deleted.
        reportRepository.delete(getOwnReport(reportId));
    }

    /** Deletes the current user's reports and saves the default ones again. */
    public void resetReports() {
        reportRepository.deleteAll(reportRepository.findByOwnerIdOrderByIdAsc(SecurityUtils.getCurrentUserId()));
        // Pushes the deletions to the database before the defaults are looked up and saved again.
        reportRepository.flush();
        // With no reports left, every generator gets its default report again.
        generateDefaultReportsForUser();
    }

    /** Writes the tables of the generated report as CSV: each its title, its column names and its rows. */
    public void exportReportToCsv(HttpServletResponse response, Long reportId, Map<String, Object> parameterMap) {
        Report report = getOwnReport(reportId);
        StringBuilder csv = new StringBuilder();
        // Only table elements are exported; the process overview's single number and pie chart,
        // and the task bar chart, are skipped.
        for (JsonNode element : generate(report, parameterMap).path("elements")) {
            if ("table".equals(element.path("type").asText())) {
                // Each table is written as a title line, a header line and one line per row, all
                // ending in CRLF.
                csv.append(csvValue(element.path("title"))).append("\r\n");
                csv.append(StreamSupport.stream(element.path("columnNames").spliterator(), false).map(this::csvValue).collect(Collectors.joining(","))).append("\r\n");
                element.path("rows").forEach(row -> csv.append(StreamSupport.stream(row.spliterator(), false).map(this::csvValue).collect(Collectors.joining(",")))
                        .append("\r\n"));
                // An empty line separates one table from the next.
                csv.append("\r\n");
            }
        }
        response.setContentType("text/csv;charset=utf-8");
        // Double quotes are removed from the name so it cannot close the quoted filename early; a
        // report named My "Q1" downloads as My Q1.csv.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + report.getName().replace("\"", "") + ".csv\"");
        try {
            // The content type with its charset is set before getWriter is called, so the writer
            // encodes the text as UTF-8.
            response.getWriter().write(csv.toString());
        } catch (IOException e) {
            throw new InternalServerErrorException("The report could not be written");
        }
    }

    /** The process definitions that the current user sees. */
    public List<ReportingProcessDefinitionRepresentation> searchReports() {
        // This is the same definition lookup that generate uses when no processDefinitionId is
        // given.
        return processDefinitionService.findProcessDefinitions(false, null, null).stream().map(ReportingProcessDefinitionRepresentation::new)
                .collect(Collectors.toList());
    }

    protected Report save(String name, String generatorId, String parameters) {
        Report report = new Report();
        report.setName(name);
        report.setGeneratorId(generatorId);
        report.setParameters(parameters);
        // The owner is the current user, and getOwnReport later matches on that owner's id.
        report.setOwner(SecurityUtils.getCurrentUserObject());
        report.setCreated(new Date());
        return reportRepository.save(report);
    }

    protected Report getOwnReport(Long reportId) {
        // A report that belongs to someone else raises the same NotFoundException as an id that
        // doesn't exist.
        return reportRepository.findById(reportId).filter(report -> report.getOwner().getId().equals(SecurityUtils.getCurrentUserId()))
                .orElseThrow(() -> new NotFoundException("No report found with id " + reportId));
    }

    protected ArrayNode parameters(Report report) {
        try {
            // The cast relies on the saved text being a JSON array, which is the only form the
            // saving methods in this class write.
            return (ArrayNode) objectMapper.readTree(report.getParameters());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("The parameters of report " + report.getId() + " are not JSON", e);
        }
    }

    protected ObjectNode generate(Report report, Map<String, Object> parameterMap) {
        Map<String, Object> values = new TreeMap<>();
        // Saved values become plain Java values; a JSON null or a missing value becomes null. The
        // TreeMap keys them by parameter id.
        parameters(report).forEach(parameter -> values.put(parameter.path("id").asText(), objectMapper.convertValue(parameter.get("value"), Object.class)));
        // Request values replace saved ones with the same id, and extra keys are added too. A
        // taskName sent to a process overview is ignored, because only the task branch reads it.
        values.putAll(parameterMap);
        String processDefinitionId = (String) values.get("processDefinitionId");
        // Maps each definition id to a label such as "Leave (v3)". The map both limits which items
        // count and labels the process groups.
        Map<String, String> definitions = (processDefinitionId != null
                ? List.of(processDefinitionService.getVisibleProcessDefinition(processDefinitionId))
                : processDefinitionService.findProcessDefinitions(false, null, null)).stream()
                .collect(Collectors.toMap(ProcessDefinition::getId, definition -> definition.getName() + " (v" + definition.getVersion() + ")"));
        // The start date is inclusive from midnight of that day, in the server's default time
        // zone.
        Date from = date(values.get("startDate"), 0);
        // One day is added so the end date is inclusive: an endDate of day D becomes midnight at
        // the start of D+1, and the filter keeps starts before it.
        Date until = date(values.get("endDate"), 1);
        // A missing or empty status counts as "all"; any other value outside the three allowed
        // ones is rejected.
        String status = StringUtils.defaultIfEmpty((String) values.get("status"), "all");
        if (!List.of("all", "active", "complete").contains(status)) {
            throw new BadRequestException("The status is all, active or complete, not " + status);
        }
        ObjectNode result = objectMapper.createObjectNode();
        ArrayNode elements = result.putArray("elements");
        if (TASK_OVERVIEW.equals(report.getGeneratorId())) {
            String taskName = (String) values.get("taskName");
            // Tasks count when their definition is visible and, if a taskName is given, when their
            // name matches it. They are grouped by task name and measured from creation to end.
            Map<String, List<Long>> durations = durations(historyService.getHistoricTaskInstances().stream()
                    .filter(task -> definitions.containsKey(task.getProcessDefinitionId()) && (taskName == null || taskName.equals(task.getName()))),
                    task -> task.getCreateTime(), task -> task.getEndTime(), task -> task.getName(), from, until, status);
            ArrayNode bars = chart(elements, "barChart", "Tasks by name");
            // Each bar counts all of a task name's items, active and completed alike.
            durations.forEach((name, list) -> bars.addObject().put("key", name).put("y", list.size()));
            table(elements, "Tasks by name", "Task", durations);
        } else {
            // Instances are grouped by their definition's label, so different versions of one
            // definition make separate rows.
            Map<String, List<Long>> durations = durations(historyService.getHistoricProcessInstances().stream()
                    .filter(instance -> definitions.containsKey(instance.getProcessDefinitionId())), instance -> instance.getStartTime(),
                    instance -> instance.getEndTime(), instance -> definitions.get(instance.getProcessDefinitionId()), from, until, status);
            // Flattens all groups; a null entry is an instance that has not ended.
            List<Long> all = durations.values().stream().flatMap(List::stream).collect(Collectors.toList());
            elements.addObject().put("type", "singleNumber").put("title", "Process instances").put("value", all.size());
            ArrayNode pie = chart(elements, "pieChart", "Process instances by status");
            // The Active and Completed slices split the same list, so together they add up to the
            // single number above.
            pie.addObject().put("key", "Active").put("y", all.stream().filter(duration -> duration == null).count());
            pie.addObject().put("key", "Completed").put("y", all.stream().filter(duration -> duration != null).count());
            table(elements, "Process instances by process definition", "Process definition", durations);
        }
        return result;
    }

    /**
     * The durations of the items in the range and of the status, by group; an item that has not
     * ended has a null duration.
     */
    protected <T> Map<String, List<Long>> durations(Stream<T> items, Function<T, Date> start, Function<T, Date> end,
            Function<T, String> group, Date from, Date until, String status) {
        // An item is kept when from ≤ start < until; a null bound leaves that side open. For the
        // status, "all" keeps everything, "complete" keeps ended items, and "active" makes the
        // comparison false == (end != null) and so keeps open ones. Groups come out sorted by
        // name, and each duration is end minus start in ms: a start at 10:00 and an end at 10:05
        // give 300000.
        return items.filter(item -> (from == null || !start.apply(item).before(from)) && (until == null || start.apply(item).before(until)))
                .filter(item -> "all".equals(status) || "complete".equals(status) == (end.apply(item) != null))
                .collect(Collectors.groupingBy(group, TreeMap::new, Collectors.mapping(
                        item -> end.apply(item) == null ? null : end.apply(item).getTime() - start.apply(item).getTime(), Collectors.toList())));
    }

    protected ArrayNode chart(ArrayNode elements, String type, String title) {
        // Returns the chart's "values" array so the caller can add its key/y objects.
        return elements.addObject().put("type", type).put("title", title).putArray("values");
    }

    /** A table of the groups: their total, active and completed counts and the average, shortest and longest duration. */
    protected void table(ArrayNode elements, String title, String groupColumn, Map<String, List<Long>> durations) {
        ObjectNode table = elements.addObject().put("type", "table").put("title", title);
        ArrayNode columns = table.putArray("columnNames").add(groupColumn);
        COLUMNS.forEach(columns::add);
        ArrayNode rows = table.putArray("rows");
        durations.forEach((group, list) -> {
            // The statistics cover completed items only, because open items have no duration.
            LongSummaryStatistics completed = list.stream().filter(duration -> duration != null).mapToLong(Long::longValue).summaryStatistics();
            // For the list [null, 1000, 3000] the row starts 3, 1, 2: total, active (total minus
            // completed) and completed.
            ArrayNode row = rows.addArray().add(group).add(list.size()).add(list.size() - completed.getCount()).add(completed.getCount());
            if (completed.getCount() == 0) {
                // With no completed items the summary would report an average of 0 and extreme min
                // and max sentinels. Nulls are written instead.
                row.addNull().addNull().addNull();
            } else {
                // The average is rounded to whole ms; for the list above that gives 2000, 1000 and
                // 3000.
                row.add(Math.round(completed.getAverage())).add(completed.getMin()).add(completed.getMax());
            }
        });
    }

    /**
     * @param days added to the day, 1 to make an end date inclusive
     */
    protected Date date(Object value, int days) {
        try {
            // A null or empty value means no bound. Otherwise the text is parsed as an ISO
            // yyyy-MM-dd date, the given days are added, and the result is midnight in the
            // server's zone.
            return StringUtils.isEmpty((String) value) ? null
                    : Date.from(LocalDate.parse((String) value).plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException | ClassCastException e) {
            // ClassCastException is caught as well, so a non-string value, such as a number sent
            // in JSON, is also reported as a bad date.
            throw new BadRequestException("A date is yyyy-MM-dd, not " + value);
        }
    }

    protected String csvValue(JsonNode value) {
        // A JSON null becomes an empty field, and a number becomes its digits.
        String text = value.isNull() ? "" : value.asText();
        // A field is quoted when it holds a quote, comma, CR or LF, and inner quotes are doubled:
        // a"b becomes "a""b". The (?s) flag lets the pattern see past line breaks.
        return text.matches("(?s).*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }
}
