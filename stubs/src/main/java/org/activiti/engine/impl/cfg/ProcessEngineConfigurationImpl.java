/*
 * Stand-in for the process engine's API (see README): the engine's configuration, which the
 * program exposes as a bean. It holds nothing yet.
 */
package org.activiti.engine.impl.cfg;

public class ProcessEngineConfigurationImpl {
}
