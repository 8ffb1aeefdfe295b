package com.welvaren.rest.editor;

/**
 * The decision table editor's resource; ApiEditorDecisionTableResource logs under its name.
 */
public class DecisionTableResource {
}
