package com.welvaren.model.common;

/**
 * Base of the JSON bodies the REST API hands out and takes in.
 */
public abstract class AbstractRepresentation {
}
