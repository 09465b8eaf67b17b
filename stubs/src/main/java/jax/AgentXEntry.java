/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): a table row,
 * named by its instance (index) suffix. Written from its callers; called members only.
 */
package jax;

public class AgentXEntry {

    protected AgentXOID instance = new AgentXOID();

    public AgentXOID getInstance() {
        return instance;
    }
}
