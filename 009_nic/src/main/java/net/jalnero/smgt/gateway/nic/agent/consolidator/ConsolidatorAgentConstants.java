/*
 * Holds the property key naming the EventProcessor class that EventListener loads by reflection.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgentConstants;

public interface ConsolidatorAgentConstants extends ActiveAgentConstants
{
    static final String AG_PROCESSOR_PR = "processor.classname";

}
