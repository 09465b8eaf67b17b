/*
 * Holds a single Prid as a COPS-PR content object reporting S-Num 1 and S-Type 1. read decodes a
 * new Prid from the buffer and converts an IOException into an AssertionError. write skips 4
 * bytes, writes the Prid, back-fills the header with the total length, then pads with zeros to a
 * 4-byte boundary.
 */
package net.jalnero.smgt.sae.copspr;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

public class PRID
    implements COPSPRContent
{
    private Prid prid;

    //------------------------------------------------------------------------
    // COPSPRContent Interface
    //------------------------------------------------------------------------

    public Prid getPrid()
    {
        return prid;
    }

    public byte getEncoding()
    {
        return 1;
    }

    public byte getType()
    {
        return 1;
    }

    public COPSPRContent newInstance()
    {
        return new PRID();
    }

    public void read(ByteBuffer buffer)
    {
        prid = new Prid();

        try
        {
            prid.read(buffer);
        }
        catch (IOException exception)
        {
            throw new AssertionError(exception.getMessage());
        }
    }

    public void write(ByteBuffer buffer)
    {
        int start = buffer.position();

        // The header is written last because its length field depends on how many bytes the Prid
        // takes.
        buffer.position(start + 4);

        prid.write(buffer);
        int last = buffer.position();

        int size = last - start;

        buffer.position(start);
        buffer.putShort((short)size);
        buffer.put(getType());
        buffer.put(getEncoding());

        buffer.position(start + size);

        // pad the object to a 4-byte boundary
        int pad = 3 - ((size - 1) % 4);
        // Example: a 6-byte Prid gives size 10, pad = 3 - (9 % 4) = 2, ending 12 bytes after
        // start.
        for (int i = 0; i < pad; i++)
            buffer.put((byte)0);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("PRID(S-Num=");
        sb.append(getType()).append(",S-Type=").append(getEncoding());

        sb.append(",prid=").append(getPrid());

        sb.append(')');
        return sb.toString();
    }

    public PRID()
    {
    }

    public PRID(Prid prid)
    {
        this.prid = prid;
    }

}
