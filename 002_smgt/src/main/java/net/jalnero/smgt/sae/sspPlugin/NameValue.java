/*
 * Pairs a PluginAttribute name with an AttributeUnion value as a CORBA struct; the no-argument
 * constructor leaves both fields null.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.portable.IDLEntity;

public final class NameValue implements IDLEntity {
    public NameValue() {
    }

    public NameValue(PluginAttribute name, AttributeUnion value) {
        this.name = name;
        this.value = value;
    }

    public PluginAttribute name;
    public AttributeUnion value;
}
