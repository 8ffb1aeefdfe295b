/*
 * Fixes the generic user-filter representation to task queries and adds no members of its own.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.runtime.dto.TaskQueryRepresentation;

public class UserTaskFilterRepresentation extends AbstractUserFilterRepresentation<TaskQueryRepresentation> {
}
