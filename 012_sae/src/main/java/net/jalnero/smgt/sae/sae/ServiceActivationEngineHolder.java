/*
 * Mutable box for a ServiceActivationEngine reference that satisfies Streamable. Its type, read
 * and write calls all go through ServiceActivationEngineHelper, and _read overwrites the held
 * reference.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ServiceActivationEngineHolder implements Streamable {
    public ServiceActivationEngine value;

    public ServiceActivationEngineHolder() {}

    public ServiceActivationEngineHolder(ServiceActivationEngine value) {
        this.value = value;
    }

    public TypeCode _type() {
        return ServiceActivationEngineHelper.type();
    }

    public void _read(InputStream input) {
        value = ServiceActivationEngineHelper.read(input);
    }

    public void _write(OutputStream output) {
        ServiceActivationEngineHelper.write(output, value);
    }
}
