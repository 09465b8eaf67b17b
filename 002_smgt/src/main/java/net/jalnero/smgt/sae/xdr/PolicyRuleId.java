package net.jalnero.smgt.sae.xdr;

/** The id of a policy rule: its name and the object number of its kind. */
public class PolicyRuleId extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;
    public int object;

    public int getOid() {
        return 0;
    }
}
