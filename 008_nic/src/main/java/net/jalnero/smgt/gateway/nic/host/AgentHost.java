/*
 * Contract for a host that can ask a named host's agent to shut down and can list remote agents.
 */
package net.jalnero.smgt.gateway.nic.host;

import java.util.Collection;

public interface AgentHost {
   void requestAgentShutdown(String hostName);
   Collection getRemoteAgents();
}
