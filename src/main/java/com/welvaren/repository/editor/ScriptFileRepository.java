/*
 * Spring Data JPA repository of script files, with a derived query for all the files of one
 * stencil set.
 */
package com.welvaren.repository.editor;

import com.welvaren.domain.editor.ScriptFile;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ScriptFileRepository extends JpaRepository<ScriptFile, Long> {

    List<ScriptFile> findByStencilSetId(Long stencilSetId);
}
