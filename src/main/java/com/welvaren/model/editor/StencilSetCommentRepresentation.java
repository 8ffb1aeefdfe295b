/*
 * Comment on a stencil set, built from a ModelComment through the parent representation's
 * constructor.
 */
package com.welvaren.model.editor;

import com.welvaren.domain.editor.ModelComment;

public class StencilSetCommentRepresentation extends ModelCommentRepresentation {

    public StencilSetCommentRepresentation() {
    }

    public StencilSetCommentRepresentation(ModelComment comment) {
        super(comment);
    }
}
