/*
 * Holds one COPS-PR content object whose body is a BaseEntry, reporting S-Num 3 and S-Type 1.
 * Decoding happens in two steps: read only keeps the buffer it is given, and decodeEntry later
 * builds the entry from a caller-supplied Prid through BaseEntry.instantiate and fills it from
 * that buffer, so read must come first. write needs an entry, set either by decodeEntry or by the
 * one-argument constructor.
 */
package net.jalnero.smgt.sae.copspr;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

public class EncodedPRIData
    implements COPSPRContent
{
    private BaseEntry entry;
    private ByteBuffer buffer;

    //------------------------------------------------------------------------
    // COPSPRContent Interface
    //------------------------------------------------------------------------

    public BaseEntry getEntry()
    {
        return entry;
    }

    public BaseEntry decodeEntry(Prid prid)
    {
        entry = BaseEntry.instantiate(prid);
        try
        {
            entry.read(buffer);
        }
        catch (IOException exception)
        {
            // Read failures surface as an unchecked AssertionError carrying only the message.
            throw new AssertionError(exception.getMessage());
        }
        return entry;
    }

    public byte getEncoding()
    {
        return 1;
    }

    public byte getType()
    {
        return 3;
    }

    public COPSPRContent newInstance()
    {
        return new EncodedPRIData();
    }

    public void read(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    public void write(ByteBuffer buffer)
    {
        int start = buffer.position();

        // Leaves room for the 4-byte header, which is back-filled once the entry is written and
        // its length is known.
        buffer.position(start + 4);
        entry.write(buffer);
        int last = buffer.position();

        // size counts the header plus the entry bytes.
        int size = last - start;

        buffer.position(start);
        buffer.putShort((short)size);
        buffer.put(getType());
        buffer.put(getEncoding());

        buffer.position(start + size);

        // pad the object to a 4-byte boundary
        int pad = 3 - ((size - 1) % 4);
        // Pads to a 4-byte boundary: size 14 gives pad 3 - (13 % 4) = 2, ending at 16, while size
        // 16 gives 0.
        for (int i = 0; i < pad; i++)
            buffer.put((byte)0);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("EncodedPRIData(S-Num=");
        sb.append(getType()).append(",S-Type=").append(getEncoding());

        sb.append(",epd=").append(entry != null ? entry.toString() : "Omitted content");

        sb.append(')');
        return sb.toString();
    }

    public EncodedPRIData()
    {
    }

    public EncodedPRIData(BaseEntry entry)
    {
        this.entry = entry;
    }

}
