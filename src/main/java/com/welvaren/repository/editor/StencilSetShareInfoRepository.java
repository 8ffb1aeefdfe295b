/*
 * Spring Data JPA repository of stencil-set share records; its one derived query lists every
 * record for a stencil set.
 */
package com.welvaren.repository.editor;

import com.welvaren.domain.editor.StencilSetShareInfo;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StencilSetShareInfoRepository extends JpaRepository<StencilSetShareInfo, Long> {

    List<StencilSetShareInfo> findByStencilSetId(Long stencilSetId);
}
