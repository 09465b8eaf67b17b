/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): the phase of an
 * AgentX set transaction (RFC 2741, 7.2.4). Written from its callers; called members only.
 */
package jax;

public class AgentXSetPhase {

    public static final int TEST_SET = 0;
    public static final int COMMIT = 1;
    public static final int UNDO = 2;
    public static final int CLEANUP = 3;

    private final int phase;

    public AgentXSetPhase(int phase) {
        this.phase = phase;
    }

    public int getPhase() {
        return phase;
    }
}
