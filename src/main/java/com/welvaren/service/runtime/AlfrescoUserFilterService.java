/*
 * Stores each user's task filters and process instance filters in one repository, telling them
 * apart by a type string and ordering them by a per-user index. Every lookup by id goes through
 * getFilter, which hides filters of another type or another user behind NotFoundException.
 * Creating and updating both go through save, which keeps the filter definition as JSON text.
 * toRepresentation later turns that text, together with the stored fields, into the representation
 * class requested.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.UserFilter;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.UserFilterOrderRepresentation;
import com.welvaren.model.runtime.UserProcessInstanceFilterRepresentation;
import com.welvaren.model.runtime.UserTaskFilterRepresentation;
import com.welvaren.repository.runtime.UserFilterRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The current user's stored task and process instance filters, per app and in their order.
 */
@Service
@Transactional
public class AlfrescoUserFilterService {

    /**
     * Stored on each filter as its type, so the two kinds can share a repository.
     */
    public static final String TASK_FILTER = "task";
    public static final String PROCESS_FILTER = "process";

    @Autowired
    protected UserFilterRepository userFilterRepository;

    @Autowired
    protected ObjectMapper objectMapper;

    public ResultListDataRepresentation<UserTaskFilterRepresentation> getUserTaskFilters(Long appId) {
        // With a null appId, the filters of all apps are returned, in index order.
        return new ResultListDataRepresentation<>(getFilters(TASK_FILTER, appId).stream().map(this::toTaskFilter).collect(Collectors.toList()));
    }

    public UserTaskFilterRepresentation getUserTaskFilter(Long userFilterId) {
        return toTaskFilter(getFilter(userFilterId, TASK_FILTER));
    }

    public UserTaskFilterRepresentation createUserTaskFilter(UserTaskFilterRepresentation filter) {
        // A fresh UserFilter has no id, which makes save treat it as a new filter.
        return toTaskFilter(save(new UserFilter(), TASK_FILTER, filter.getName(), filter.getAppId(), filter.getIcon(), filter.getFilter()));
    }

    public UserTaskFilterRepresentation updateUserTaskFilter(Long userFilterId, UserTaskFilterRepresentation filter) {
        // getFilter runs first, so only the user's own filter of this type can be changed. The
        // owner, type and index stay as they were.
        return toTaskFilter(save(getFilter(userFilterId, TASK_FILTER), TASK_FILTER, filter.getName(), filter.getAppId(), filter.getIcon(),
                filter.getFilter()));
    }

    public void deleteUserTaskFilter(Long userFilterId) {
        // Only the user's own task filter can be deleted; any other id gives NotFoundException.
        userFilterRepository.delete(getFilter(userFilterId, TASK_FILTER));
    }

    public void orderUserTaskFilters(UserFilterOrderRepresentation filterOrder) {
        order(TASK_FILTER, filterOrder);
    }

    public ResultListDataRepresentation<UserProcessInstanceFilterRepresentation> getUserProcessInstanceFilters(Long appId) {
        return new ResultListDataRepresentation<>(getFilters(PROCESS_FILTER, appId).stream().map(this::toProcessFilter).collect(Collectors.toList()));
    }

    public UserProcessInstanceFilterRepresentation getUserProcessInstanceFilter(Long userFilterId) {
        return toProcessFilter(getFilter(userFilterId, PROCESS_FILTER));
    }

    public UserProcessInstanceFilterRepresentation createUserProcessInstanceFilter(UserProcessInstanceFilterRepresentation filter) {
        return toProcessFilter(save(new UserFilter(), PROCESS_FILTER, filter.getName(), filter.getAppId(), filter.getIcon(), filter.getFilter()));
    }

    public UserProcessInstanceFilterRepresentation updateUserProcessInstanceFilter(Long userFilterId, UserProcessInstanceFilterRepresentation filter) {
        return toProcessFilter(save(getFilter(userFilterId, PROCESS_FILTER), PROCESS_FILTER, filter.getName(), filter.getAppId(), filter.getIcon(),
                filter.getFilter()));
    }

    public void deleteUserProcessInstanceFilter(Long userFilterId) {
        userFilterRepository.delete(getFilter(userFilterId, PROCESS_FILTER));
    }

    public void orderUserProcessInstanceFilters(UserFilterOrderRepresentation filterOrder) {
        order(PROCESS_FILTER, filterOrder);
    }

    /**
     * The current user's filters of the type, of the app given or of all.
     */
    protected List<UserFilter> getFilters(String type, Long appId) {
        // The repository returns the filters in index order, and the app filter is applied after
        // it without changing that order.
        return userFilterRepository.findByUserIdAndTypeOrderByFilterIndex(SecurityUtils.getCurrentUserId(), type).stream()
                .filter(filter -> appId == null || appId.equals(filter.getAppId())).collect(Collectors.toList());
    }

    protected UserFilter getFilter(Long userFilterId, String type) {
        // A filter that belongs to another user or has another type is reported as not found, just
        // like a missing id.
        return userFilterRepository.findById(userFilterId)
                .filter(filter -> type.equals(filter.getType()) && filter.getUserId().equals(SecurityUtils.getCurrentUserId()))
                .orElseThrow(() -> new NotFoundException("No " + type + " filter found with id " + userFilterId));
    }

    /**
     * A new filter goes last.
     */
    protected UserFilter save(UserFilter filter, String type, String name, Long appId, String icon, Object definition) {
        // Both a name and a definition are required on create and on update. The app and the icon
        // may be null.
        if (StringUtils.isEmpty(name) || definition == null) {
            throw new BadRequestException("A filter needs a name and a filter definition");
        }
        if (filter.getId() == null) {
            filter.setUserId(SecurityUtils.getCurrentUserId());
            filter.setType(type);
            // The index counts the user's filters of this type across all apps, so with three task
            // filters already stored, the new one gets index 3.
            filter.setFilterIndex(getFilters(type, null).size());
        }
        filter.setName(name);
        filter.setAppId(appId);
        filter.setIcon(icon);
        try {
            // The definition is stored as JSON text and parsed back in toRepresentation.
            filter.setFilterJson(objectMapper.writeValueAsString(definition));
        } catch (JsonProcessingException e) {
            throw new BadRequestException("The filter definition cannot be written: " + e.getMessage());
        }
        return userFilterRepository.save(filter);
    }

    protected void order(String type, UserFilterOrderRepresentation filterOrder) {
        // A null order changes nothing. Filters that are not listed keep their current index.
        List<Long> order = filterOrder.getOrder() != null ? filterOrder.getOrder() : List.of();
        for (int index = 0; index < order.size(); index++) {
            // A filter's position in the list becomes its index. An unknown or foreign id gives
            // NotFoundException partway through the list.
            getFilter(order.get(index), type).setFilterIndex(index);
        }
    }

    protected UserTaskFilterRepresentation toTaskFilter(UserFilter filter) {
        return toRepresentation(filter, UserTaskFilterRepresentation.class);
    }

    protected UserProcessInstanceFilterRepresentation toProcessFilter(UserFilter filter) {
        return toRepresentation(filter, UserProcessInstanceFilterRepresentation.class);
    }

    protected <T> T toRepresentation(UserFilter filter, Class<T> representationType) {
        // The stored fields are assembled into a JSON object that Jackson then maps onto the
        // requested class by property name.
        ObjectNode node = objectMapper.createObjectNode().put("id", filter.getId()).put("name", filter.getName()).put("appId", filter.getAppId())
                .put("icon", filter.getIcon()).put("index", filter.getFilterIndex());
        try {
            // The stored text is parsed back into a tree. Text that cannot be parsed gives a
            // BadRequestException.
            node.set("filter", objectMapper.readTree(filter.getFilterJson()));
        } catch (JsonProcessingException e) {
            throw new BadRequestException("The filter definition cannot be read: " + e.getMessage());
        }
        return objectMapper.convertValue(node, representationType);
    }
}
