package net.jalnero.smgt.policy.om.junose;

import java.util.Map;

import net.jalnero.smgt.policy.om.PolicyAction;

/**
 * The action that attaches a QoS profile to the interface; its setting "qos-profile" names the
 * profile (often through a parameter).
 */
public class PolicyQosAttachmentAction extends PolicyAction {

    public static final String TYPE = "qos-attachment";

    public String getQosProfile() {
        return getSetting("qos-profile");
    }

    public PolicyQosAttachmentAction(String name, String absoluteId, Map settings) {
        super(name, absoluteId, TYPE, settings);
    }
}
