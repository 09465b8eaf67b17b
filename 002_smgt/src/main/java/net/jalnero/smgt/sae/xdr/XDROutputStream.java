/*
 * Extends DataOutputStream with the XDR opaque, string and boolean encodings that XDRObject.encode
 * uses.
 */
package net.jalnero.smgt.sae.xdr;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes XDR (RFC 4506) items; size() counts the bytes written. */
public class XDROutputStream extends DataOutputStream {

    public XDROutputStream(OutputStream out) {
        super(out);
    }

    public void writeOpaque(byte[] data) throws IOException {
        if (data == null) data = new byte[0];
        writeInt(data.length);
        write(data);
        // Pads to a multiple of four: length 5 writes three zero bytes, length 8 writes none, and
        // a null array writes only a zero length.
        for (int i = data.length % 4; i > 0 && i < 4; i++) write(0);
    }

    public void writeXdrString(String s) throws IOException {
        writeOpaque(s == null ? null : s.getBytes("ISO-8859-1"));
    }

    public void writeXdrBoolean(boolean b) throws IOException {
        writeInt(b ? 1 : 0);
    }
}
