/*
 * Spring Data JPA repository of runtime comments, listing those of a task or of a process
 * instance, oldest first.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.Comment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CommentRepository extends JpaRepository<Comment, Long> {

    List<Comment> findByTaskIdOrderByCreatedAsc(String taskId);

    List<Comment> findByProcessInstanceIdOrderByCreatedAsc(String processInstanceId);
}
