/*
 * Stores an uploaded image's name, MIME type and raw bytes as a row of idm_picture, with the bytes
 * in a large-object column and a database-generated key.
 */
package com.welvaren.domain.idm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * An uploaded image: a user's profile picture or a tenant's logo.
 */
@Entity
@Table(name = "idm_picture")
public class Picture {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String mimeType;

    @Lob
    private byte[] data;

    public Picture() {
    }

    /**
     * The array is kept as passed, not copied, so a caller that changes it afterwards changes this
     * entity's data too; getData hands back that same array.
     */
    public Picture(String name, String mimeType, byte[] data) {
        this.name = name;
        this.mimeType = mimeType;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
