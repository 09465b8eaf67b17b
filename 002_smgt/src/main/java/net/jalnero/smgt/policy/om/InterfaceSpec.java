package net.jalnero.smgt.policy.om;

import java.io.Serializable;

/**
 * Names a router interface in a policy, by alias, description, name or index; a
 * provisioning context turns it into the interface's uid.
 */
public class InterfaceSpec implements Serializable {
    static final long serialVersionUID = 1L;

    public static final int IF_ALIAS = 0;
    public static final int IF_DESCR = 1;
    public static final int IF_NAME = 2;
    public static final int IF_INDEX = 3;

    private final int specType;
    private final String specValue;

    public InterfaceSpec(int specType, String specValue) {
        this.specType = specType;
        this.specValue = specValue;
    }

    public int getSpecType() {
        return specType;
    }

    public String getSpecValue() {
        return specValue;
    }

    public String toString() {
        return specType + ":" + specValue;
    }
}
