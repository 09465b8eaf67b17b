package net.jalnero.smgt.policy.po.aaa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.JuniperPolicyDefinition;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * A policy sent to a router over Diameter: a Juniper-Policy-Definition AVP (policy
 * name, template name and substitutions). The name is assigned from the object's
 * provisioning id. It is serialized as the encoded AVP.
 */
public class AAAProvisioningObject implements ProvisioningObject {
    static final long serialVersionUID = 1L;

    private transient JuniperPolicyDefinition definition;

    public AAAProvisioningObject(JuniperPolicyDefinition definition) {
        this.definition = definition;
    }

    public JuniperPolicyDefinition getPolicyDefinition() {
        return definition;
    }

    /** The name inside the definition, created empty when missing. */
    public JuniperPolicyName getPolicyName() {
        JuniperPolicyName name = definition.getJuniperPolicyName();
        if (name == null) {
            name = new JuniperPolicyName("");
            definition.setJuniperPolicyName(name);
        }
        return name;
    }

    public void setPolicyName(String name) {
        getPolicyName().setValue(name);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = AVPCodec.encode(Collections.singletonList(definition));
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        List avps = AVPCodec.decodeList(bytes);
        definition = (JuniperPolicyDefinition) avps.get(0);
    }

    public String toString() {
        return String.valueOf(definition);
    }
}
