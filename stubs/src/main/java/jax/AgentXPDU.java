/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): AgentX PDU types
 * and the error codes of a response (RFC 2741, 6.1 and 6.2.16). Called members only.
 */
package jax;

public class AgentXPDU {

    public static final int OPEN = 1, CLOSE = 2, REGISTER = 3, UNREGISTER = 4, GET = 5,
            GETNEXT = 6, GETBULK = 7, TESTSET = 8, COMMITSET = 9, UNDOSET = 10,
            CLEANUPSET = 11, NOTIFY = 12, RESPONSE = 18;

    public static final int NO_ERROR = 0;
    public static final int GEN_ERR = 5;
    public static final int WRONG_TYPE = 7;
    public static final int NO_CREATION = 11;
    public static final int NOT_WRITABLE = 17;
}
