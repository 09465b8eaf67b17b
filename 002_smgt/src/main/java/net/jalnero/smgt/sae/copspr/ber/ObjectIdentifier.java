/*
 * Keeps an OBJECT IDENTIFIER as an int array of arcs and converts it to and from dotted text and
 * BER content bytes. readContents splits the first encoded value into two arcs, and
 * getContentLength and writeContents merge them again through first(). Both of those last two walk
 * the same base-128 sizes, so they must agree byte for byte. Arcs are held as int and printed
 * unsigned, covering 0 to 4294967295.
 */
package net.jalnero.smgt.sae.copspr.ber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.StringTokenizer;

/** A BER OBJECT IDENTIFIER, held as its sub-identifiers. */
public class ObjectIdentifier extends BerType {
    static final long serialVersionUID = 1L;

    protected int[] ids = new int[0];

    public ObjectIdentifier() {
    }

    /** Parses dotted text such as "1.3.6.1.4.1". */
    public ObjectIdentifier(String oid) {
        StringTokenizer st = new StringTokenizer(oid, ".");
        ids = new int[st.countTokens()];
        // Empty tokens are skipped, so ".1.3" and "1..3" both give 1.3. Each arc is parsed as a
        // long and cut to int, so 4294967295 is kept as -1 and printed unsigned again; non-numeric
        // text throws NumberFormatException.
        for (int i = 0; i < ids.length; i++) ids[i] = (int) Long.parseLong(st.nextToken());
    }

    /** The first length sub-identifiers of buffer. */
    public ObjectIdentifier(IntBuffer buffer, int length) {
        ids = new int[length];
        // Reads by absolute index from 0, ignoring the buffer's position.
        for (int i = 0; i < length; i++) ids[i] = buffer.get(i);
    }

    /** Sets the value from dotted text. */
    public void setValue(String oid) {
        ids = new ObjectIdentifier(oid).ids;
        isNull = false;
    }

    /** The value as dotted text. */
    public String getValue() {
        return getStringValue();
    }

    public byte getTag() {
        return 0x06;
    }

    /** The sub-identifiers, limit = count. */
    public IntBuffer getBuffer() {
        return IntBuffer.wrap(ids).asReadOnlyBuffer();
    }

    public String getStringValue() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) sb.append('.');
            sb.append(ids[i] & 0xffffffffL);
        }
        return sb.toString();
    }

    protected void readContents(ByteBuffer buffer, int length) throws IOException {
        int end = buffer.position() + length;
        // Each content byte ends at most one value, and the first value yields two arcs, so length
        // + 1 slots always suffice. A zero length leaves the value empty.
        int[] out = new int[length + 1];
        int n = 0;
        while (buffer.position() < end) {
            long v = 0;
            int b;
            do {
                b = buffer.get() & 0xff;
                v = (v << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0 && buffer.position() < end);
            if (n == 0) {
                // The first value is 40X + Y with X capped at 2: 0x2B is 43, giving 1.3, and 180
                // gives 2.100.
                out[n++] = (int) Math.min(2, v / 40);
                out[n++] = (int) (v - 40L * out[0]);
            } else {
                out[n++] = (int) v;
            }
        }
        ids = Arrays.copyOf(out, n);
    }

    private static int subIdSize(long v) {
        int n = 1;
        while ((v >>>= 7) != 0) n++;
        return n;
    }

    private long first() {
        // An empty value encodes as one zero byte and a single arc X as 40X, so both read back
        // with a trailing zero arc: 1 becomes 1.0.
        return ids.length < 2 ? (ids.length == 1 ? 40L * ids[0] : 0) : 40L * ids[0] + (ids[1] & 0xffffffffL);
    }

    protected int getContentLength() {
        int len = subIdSize(first());
        for (int i = 2; i < ids.length; i++) len += subIdSize(ids[i] & 0xffffffffL);
        return len;
    }

    private static void putSubId(ByteBuffer buffer, long v) {
        // Writes the high 7-bit groups first with bit 7 set; the byte cast drops every group above
        // the current one. For 200 the bytes are 0x81, then 0x48.
        for (int i = subIdSize(v) - 1; i > 0; i--) buffer.put((byte) (0x80 | (v >>> (7 * i))));
        buffer.put((byte) (v & 0x7f));
    }

    protected void writeContents(ByteBuffer buffer) {
        putSubId(buffer, first());
        for (int i = 2; i < ids.length; i++) putSubId(buffer, ids[i] & 0xffffffffL);
    }

    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && Arrays.equals(((ObjectIdentifier) o).ids, ids);
    }

    public int hashCode() {
        return Arrays.hashCode(ids);
    }

    public String toString() {
        return getStringValue();
    }
}
