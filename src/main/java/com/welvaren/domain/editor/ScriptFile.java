/*
 * Holds one script of a stencil set as text in its own row, tied to the set only by the set's id.
 */
package com.welvaren.domain.editor;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A JavaScript file that a stencil set holds: a controller or a library.
 */
@Entity
@Table(name = "editor_script_file")
public class ScriptFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain id, not a JPA relation, so loading a script never loads its stencil set, and JPA
     * does not remove scripts together with the set.
     */
    private Long stencilSetId;
    private String name;
    /**
     * Free text that is not checked here against any list of allowed kinds.
     */
    private String type;

    @Lob
    private String content;

    public Long getId() {
        return id;
    }

    public Long getStencilSetId() {
        return stencilSetId;
    }

    public void setStencilSetId(Long stencilSetId) {
        this.stencilSetId = stencilSetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
