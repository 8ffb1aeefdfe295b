package com.welvaren.model.editor;

import com.welvaren.domain.editor.AbstractModel;

import java.util.List;

/**
 * An app definition: the process models it holds, at the versions it holds them, with its icon and theme.
 */
public class AppDefinitionRepresentation extends ModelRepresentation {

    protected List<ModelRepresentation> models;
    protected String icon;
    protected String theme;

    /**
     * The no-argument constructor lets the JSON body bind by setters.
     */
    public AppDefinitionRepresentation() {
    }

    /**
     * Copies only the common model fields; models, icon and theme stay null until the caller sets
     * them.
     */
    public AppDefinitionRepresentation(AbstractModel model) {
        super(model);
    }

    public List<ModelRepresentation> getModels() {
        return models;
    }

    public void setModels(List<ModelRepresentation> models) {
        this.models = models;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
