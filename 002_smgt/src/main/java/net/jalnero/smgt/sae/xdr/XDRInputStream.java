package net.jalnero.smgt.sae.xdr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads XDR (RFC 4506) items: 4-byte integers, 8-byte hypers, padded opaques and strings. */
public class XDRInputStream extends DataInputStream {

    public XDRInputStream(InputStream in) {
        super(in);
    }

    /** A variable-length opaque: its length, the bytes, then zero padding to 4 bytes. */
    public byte[] readOpaque() throws IOException {
        int length = readInt();
        if (length < 0) throw new IOException("Negative XDR opaque length " + length);
        byte[] data = new byte[length];
        readFully(data);
        skipBytes((4 - length % 4) % 4);
        return data;
    }

    public String readXdrString() throws IOException {
        return new String(readOpaque(), "ISO-8859-1");
    }

    public boolean readXdrBoolean() throws IOException {
        return readInt() != 0;
    }
}
