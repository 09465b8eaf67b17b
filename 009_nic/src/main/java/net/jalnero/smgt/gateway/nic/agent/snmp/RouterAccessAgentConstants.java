/*
 * Property key names for configuring the SNMP router access agent, covering router id, ports,
 * community string, retries, timeout, event filter, data types, publishing interval and event
 * lifetime. The interface extends AgentConstants, so the shared agent keys are available through
 * it as well.
 */
package net.jalnero.smgt.gateway.nic.agent.snmp;

import net.jalnero.smgt.gateway.nic.agent.AgentConstants;

public interface RouterAccessAgentConstants
    extends AgentConstants {

    public static final String AG_ROUTER_ID_SNMP = "snmpRouterId";
    public static final String AG_ROUTER_PORT_SNMP = "snmpPort";
    public static final String AG_LOCAL_PORT_SNMP = "localPort";
    public static final String AG_COMMUNITYSTRING_SNMP = "snmpCommunityString";
    public static final String AG_SNMP_RETRIES = "snmpRetries";
    public static final String AG_SNMP_TIMEOUT = "snmpTimeout";
    public static final String AG_EVENTFILTER_SNMP = "eventFilter";
    public static final String AG_DATATYPE_SNMP = "networkDataTypes";
    public static final String AG_PUBLISHINTERVAL_SNMP = "publishingInterval";
    public static final String AG_EVENT_LIFE_SNMP = "eventLifeExpectancy";

}
