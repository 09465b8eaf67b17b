/*
 * Mutable box holding a ScriptSyntaxError so it can be used wherever a Streamable is needed.
 * Reading replaces the held value from a stream, while writing and the type lookup go through
 * ScriptSyntaxErrorHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ScriptSyntaxErrorHolder implements Streamable {
    public ScriptSyntaxError value;

    public ScriptSyntaxErrorHolder() {}

    public ScriptSyntaxErrorHolder(ScriptSyntaxError value) {
        this.value = value;
    }

    public TypeCode _type() {
        return ScriptSyntaxErrorHelper.type();
    }

    public void _read(InputStream input) {
        value = ScriptSyntaxErrorHelper.read(input);
    }

    public void _write(OutputStream output) {
        ScriptSyntaxErrorHelper.write(output, value);
    }
}
