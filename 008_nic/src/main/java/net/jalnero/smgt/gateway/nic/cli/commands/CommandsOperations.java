/*
 * Declares the NIC CLI commands that Commands implements; each takes the environment map, an
 * output writer, an error writer and a slot, plus per-command arguments such as a component name,
 * a result limit or resolver constraints.
 */
package net.jalnero.smgt.gateway.nic.cli.commands;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Method interface definitions for the network identity configuration commands
 */
public interface CommandsOperations {
    public void show_statistics_agent(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot,
                                      String name);

    public void show_statistics_resolver(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot,
                                      String name);

    public void show_statistics_process(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot);
    
    public void show_statistics_nic_host(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot);
    
    /**
     * Statistics for all components; the agent, resolver, process and host variants narrow the
     * query to one component kind.
     */
    public void show_statistics(Map env,
                                PrintWriter out,
                                PrintWriter errWriter,
                                int slot);

    public void restart_nic_agent(Map env,
			         PrintWriter out,
			         PrintWriter errWriter,
			         int slot,
			         String name);
    
    public void restart_nic_resolver(Map env,
	PrintWriter out,
        PrintWriter errWriter,
	int slot,
        String name);

    /**
     * maxResults is handed to the admin data query unchanged; an empty name falls back to a
     * default pattern in Commands.
     */
    public void show_agent_data(Map env,
                                PrintWriter out,
                                PrintWriter errWriter,
                                int slot,
                                String name,
                                int maxResults);

    public void show_resolver_data(Map env,
                                PrintWriter out,
                                PrintWriter errWriter,
                                int slot,
                                String name,
                                int maxResults);

    public void show_data(Map env,
                          PrintWriter out,
                          PrintWriter errWriter,
                          int slot, 
                          int maxResults);

    /**
     * Each constraint is a <dataType>:<value> string; key is resolved through the locator feature
     * of the named resolver.
     */
    public void test_nic_resolve(Map env,
                                 PrintWriter out,
                                 PrintWriter errWriter,
                                 int slot,
                                 String resolver,
                                 String key,
                                 String[] constraints);

    /**
     * Only the slot form is declared here; Commands also offers a slotless overload that uses slot
     * 0.
     */
    public void clear_nic_scenario_data(Map env, PrintWriter out, PrintWriter errWriter, int slot);

    public void execute_network_publisher(Map env, PrintWriter out, PrintWriter errWriter, int slot);

}
