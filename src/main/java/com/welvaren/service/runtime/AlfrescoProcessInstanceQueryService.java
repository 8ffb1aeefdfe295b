/*
 * Serves paged, sorted lists of process instances by loading every historic instance from
 * HistoryService and filtering it in memory. Each entry point turns its request into a composed
 * Predicate: the first two share the state, definition and app filters, while the historic query
 * adds key, business key, finished flag, time windows and involved user. All three pass through
 * query, which also requires permissionService to allow reading. query then sorts, counts the full
 * match before paging, skips and limits, and builds each representation through the instance
 * service.
 */
package com.welvaren.service.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.HistoricProcessInstanceQueryRepresentation;
import com.welvaren.model.runtime.ProcessInstanceFilterRequestRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.dto.ProcessInstanceQueryRepresentation;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.service.exception.BadRequestException;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries on the process instances the current user may see.
 */
@Service
@Transactional(readOnly = true)
public class AlfrescoProcessInstanceQueryService {

    /**
     * Page size used whenever a request leaves size unset.
     */
    public static final int DEFAULT_PAGE_SIZE = 25;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected PermissionService permissionService;

    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    public ResultListDataRepresentation<ProcessInstanceRepresentation> getProcessInstances(ProcessInstanceQueryRepresentation query) {
        Integer size = query.getSize() != null ? query.getSize() : DEFAULT_PAGE_SIZE;
        // An explicit start wins over page; pages count from zero, so page 2 with size 25 gives
        // start 50.
        int start = query.getStart() != null ? query.getStart() : (query.getPage() != null ? query.getPage() * size : 0);
        return query(inState(query.getState()).and(ofDefinition(query.getProcessDefinitionId())).and(ofApp(query.getAppDefinitionId())),
                order(query.getSort()), start, size);
    }

    public ResultListDataRepresentation<ProcessInstanceRepresentation> filterProcessInstances(ProcessInstanceFilterRequestRepresentation filterRequest) {
        Integer size = filterRequest.getSize() != null ? filterRequest.getSize() : DEFAULT_PAGE_SIZE;
        // This request shape has no start, so paging is by page alone.
        int start = filterRequest.getPage() != null ? filterRequest.getPage() * size : 0;
        return query(inState(filterRequest.getState()).and(ofDefinition(filterRequest.getProcessDefinitionId()))
                .and(ofApp(filterRequest.getAppDefinitionId()))
                .and(instance -> filterRequest.getName() == null || StringUtils.containsIgnoreCase(instance.getName(), filterRequest.getName())),
                order(filterRequest.getSort()), start, size);
    }

    public ResultListDataRepresentation<ProcessInstanceRepresentation> queryHistoricProcessInstances(HistoricProcessInstanceQueryRepresentation query) {
        // No inState filter here, so running and ended instances both match unless finished is
        // set.
        Predicate<ProcessInstance> criteria = ofDefinition(query.getProcessDefinitionId())
                .and(instance -> query.getProcessDefinitionKey() == null || query.getProcessDefinitionKey().equals(instance.getProcessDefinitionKey()))
                .and(instance -> query.getProcessBusinessKey() == null || query.getProcessBusinessKey().equals(instance.getBusinessKey()))
                .and(instance -> query.getFinished() == null || query.getFinished() == instance.isEnded())
                .and(instance -> within(instance.getStartTime(), query.getStartedAfter(), query.getStartedBefore()))
                .and(instance -> (query.getFinishedAfter() == null && query.getFinishedBefore() == null)
                        || within(instance.getEndTime(), query.getFinishedAfter(), query.getFinishedBefore()))
                .and(instance -> query.getInvolvedUser() == null || query.getInvolvedUser().equals(instance.getStartUserId())
                        || historyService.getHistoricIdentityLinksForProcessInstance(instance.getId()).stream()
                                .anyMatch(link -> query.getInvolvedUser().equals(link.getUserId())));
        // Builds for example "created-desc"; order reads only the "ended" prefix and "asc" suffix,
        // so sort created with order asc sorts by start time ascending.
        String sort = (query.getSort() != null ? query.getSort() : "created") + "-" + (query.getOrder() != null ? query.getOrder() : "desc");
        return query(criteria, order(sort), query.getStart() != null ? query.getStart() : 0, query.getSize() != null ? query.getSize() : DEFAULT_PAGE_SIZE);
    }

    protected ResultListDataRepresentation<ProcessInstanceRepresentation> query(Predicate<ProcessInstance> criteria,
            Comparator<ProcessInstance> order, int start, int size) {
        // The criteria run before the permission check through and, and the whole matching list is
        // sorted before paging.
        List<ProcessInstance> instances = historyService.getHistoricProcessInstances().stream()
                .filter(criteria.and(permissionService::canReadProcessInstance)).sorted(order).collect(Collectors.toList());
        ResultListDataRepresentation<ProcessInstanceRepresentation> result = new ResultListDataRepresentation<>(instances.stream()
                .skip(start).limit(size).map(processInstanceService::toRepresentation).collect(Collectors.toList()));
        // The total counts every match before paging, and start echoes the request even when it
        // lies past the end, which leaves the data empty.
        result.setTotal((long) instances.size());
        result.setStart(start);
        return result;
    }

    /**
     * @param state running (the default), completed or all
     */
    protected Predicate<ProcessInstance> inState(String state) {
        // A null state means running; an unknown state is rejected rather than ignored.
        if (state == null || "running".equals(state)) {
            return instance -> !instance.isEnded();
        }
        if ("completed".equals(state)) {
            return ProcessInstance::isEnded;
        }
        if ("all".equals(state)) {
            return instance -> true;
        }
        throw new BadRequestException("The state is running, completed or all, not " + state);
    }

    protected Predicate<ProcessInstance> ofDefinition(String processDefinitionId) {
        return instance -> processDefinitionId == null || processDefinitionId.equals(instance.getProcessDefinitionId());
    }

    protected Predicate<ProcessInstance> ofApp(Long appDefinitionId) {
        if (appDefinitionId == null) {
            return instance -> true;
        }
        // The deployment ids are fetched once when the predicate is built; each instance then
        // costs one definition lookup.
        Set<String> deploymentIds = appDeploymentRepository.findDeploymentIdsByAppDefinitionId(appDefinitionId);
        // An instance matches when its definition's deployment belongs to the app.
        return instance -> deploymentIds.contains(repositoryService.getProcessDefinition(instance.getProcessDefinitionId()).getDeploymentId());
    }

    /**
     * @param sort created-desc (the default), created-asc, ended-desc or ended-asc
     */
    protected Comparator<ProcessInstance> order(String sort) {
        // Ended sorting puts null end times last before any reversal, so under ended-desc running
        // instances come first. Start-time sorting has no null handling.
        Comparator<ProcessInstance> order = sort != null && sort.startsWith("ended")
                ? Comparator.comparing(ProcessInstance::getEndTime, Comparator.nullsLast(Comparator.naturalOrder()))
                : Comparator.comparing(ProcessInstance::getStartTime);
        // Only an "asc" suffix gives ascending order; null or any other suffix gives descending.
        return sort != null && sort.endsWith("asc") ? order : order.reversed();
    }

    protected boolean within(Date time, Date after, Date before) {
        // Both bounds are exclusive, so a time equal to after fails; a null time passes only when
        // no bound is given.
        return time != null ? (after == null || time.after(after)) && (before == null || time.before(before)) : after == null && before == null;
    }
}
