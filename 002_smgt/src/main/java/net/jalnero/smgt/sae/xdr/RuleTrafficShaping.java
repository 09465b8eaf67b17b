package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 26. */
public class RuleTrafficShaping extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public String trafficShapeName;

    public int getOid() {
        return 26;
    }
}
