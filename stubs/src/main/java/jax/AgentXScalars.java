/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): a group of scalar
 * objects registered at an AgentX master. data holds the instance OIDs; subclasses answer them.
 * Called members only.
 */
package jax;

import java.util.Vector;

public class AgentXScalars {

    protected AgentXOID oid;

    /** The instance OIDs of the scalars (AgentXOID), ascending. */
    protected Vector data = new Vector();

    public AgentXOID getOID() {
        return oid;
    }

    public AgentXVarBind getScalar(AgentXOID pos, AgentXOID name) {
        return new AgentXVarBind(name, AgentXVarBind.NOSUCHOBJECT);
    }

    public int setScalar(AgentXSetPhase phase, AgentXOID pos, AgentXVarBind vb) {
        return AgentXPDU.NOT_WRITABLE;
    }

    public AgentXVarBind getNextScalar(AgentXOID pos, AgentXOID name) {
        return new AgentXVarBind(name, AgentXVarBind.ENDOFMIBVIEW);
    }

    /** Get: pos is the scalar of that name, or null. */
    public AgentXVarBind getElement(AgentXOID name) {
        return getScalar(position(name, false), name);
    }

    /** GetNext: pos is the first scalar after the name, or null. */
    public AgentXVarBind getNextElement(AgentXOID name) {
        return getNextScalar(position(name, true), name);
    }

    public int setElement(AgentXSetPhase phase, AgentXVarBind vb) {
        return setScalar(phase, position(vb.getOID(), false), vb);
    }

    private AgentXOID position(AgentXOID name, boolean after) {
        for (int i = 0; i < data.size(); i++) {
            AgentXOID pos = (AgentXOID) data.elementAt(i);
            int c = pos.compareTo(name);
            if (after ? c > 0 : c == 0) {
                return pos;
            }
        }
        return null;
    }
}
