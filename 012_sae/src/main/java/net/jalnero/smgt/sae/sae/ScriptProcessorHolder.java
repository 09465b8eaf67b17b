/*
 * Wraps a ScriptProcessor reference in a mutable box so it can be passed where a Streamable is
 * needed. The type, read and write methods all go through ScriptProcessorHelper, and _read
 * replaces whatever value was held before.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ScriptProcessorHolder implements Streamable {
    public ScriptProcessor value;

    public ScriptProcessorHolder() {}

    public ScriptProcessorHolder(ScriptProcessor value) {
        this.value = value;
    }

    public TypeCode _type() {
        return ScriptProcessorHelper.type();
    }

    public void _read(InputStream input) {
        value = ScriptProcessorHelper.read(input);
    }

    public void _write(OutputStream output) {
        ScriptProcessorHelper.write(output, value);
    }
}
