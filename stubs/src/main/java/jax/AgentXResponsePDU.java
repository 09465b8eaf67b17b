/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): the response PDU,
 * whose error codes are those of AgentXPDU. Called members only.
 */
package jax;

public class AgentXResponsePDU extends AgentXPDU {
}
