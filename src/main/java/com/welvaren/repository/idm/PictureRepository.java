/*
 * Spring Data JPA repository of pictures, using only inherited operations.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.Picture;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PictureRepository extends JpaRepository<Picture, Long> {
}
