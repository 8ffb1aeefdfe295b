package com.welvaren.domain.editor;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The current version of a model: a process, step process, form, decision table, data model or app.
 */
@Entity
@Table(name = "editor_model")
public class Model extends AbstractModel {
}
