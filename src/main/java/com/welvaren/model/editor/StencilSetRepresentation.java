package com.welvaren.model.editor;

import com.welvaren.domain.editor.AbstractModel;

/**
 * A stencil set or one of its historic versions; its key names the editor it is for
 * (process-editor, step-editor or form-editor).
 */
public class StencilSetRepresentation extends ModelRepresentation {

    /**
     * There is no no-argument constructor, so this can only be built from a stored model.
     */
    public StencilSetRepresentation(AbstractModel stencilSet) {
        super(stencilSet);
    }
}
