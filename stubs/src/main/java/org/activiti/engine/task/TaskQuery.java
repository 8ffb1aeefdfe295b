/*
 * Stand-in for the process engine's API (see README): finds open tasks. It keeps to the criteria
 * its callers use; services filter, sort and page further in their own code.
 */
package org.activiti.engine.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Filters a supplied task list in memory; the engine's TaskQuery is an interface run against the
 * database.
 */
public class TaskQuery {

    private final Supplier<List<Task>> openTasks;
    private final Function<Task, String> processDefinitionKeyOf;
    private final List<Predicate<Task>> criteria = new ArrayList<>();
    private Comparator<Task> order;

    public TaskQuery(Supplier<List<Task>> openTasks, Function<Task, String> processDefinitionKeyOf) {
        this.openTasks = openTasks;
        this.processDefinitionKeyOf = processDefinitionKeyOf;
    }

    public TaskQuery taskAssignee(String assignee) {
        return where(task -> assignee.equals(task.getAssignee()));
    }

    public TaskQuery taskName(String name) {
        return where(task -> name.equals(task.getName()));
    }

    public TaskQuery processDefinitionKey(String processDefinitionKey) {
        return where(task -> processDefinitionKey.equals(processDefinitionKeyOf.apply(task)));
    }

    public TaskQuery taskTenantId(String tenantId) {
        return where(task -> tenantId.equals(task.getTenantId()));
    }

    public TaskQuery taskWithoutTenantId() {
        return where(task -> task.getTenantId() == null);
    }

    public TaskQuery orderByTaskCreateTime() {
        order = Comparator.comparing(Task::getCreateTime);
        return this;
    }

    public TaskQuery desc() {
        // Without an earlier orderBy this throws NullPointerException; the engine throws its
        // ActivitiIllegalArgumentException instead.
        order = Objects.requireNonNull(order, "desc() follows an orderBy").reversed();
        return this;
    }

    public List<Task> list() {
        List<Task> tasks = openTasks.get().stream().filter(task -> criteria.stream().allMatch(criterion -> criterion.test(task)))
                .collect(Collectors.toList());
        if (order != null) {
            tasks.sort(order);
        }
        return tasks;
    }

    public long count() {
        return list().size();
    }

    private TaskQuery where(Predicate<Task> criterion) {
        criteria.add(criterion);
        return this;
    }
}
