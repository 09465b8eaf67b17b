/*
 * Views one PCMM object inside a shared buffer: a 2-byte length that counts the 4-byte header, a
 * type byte, a subtype byte, then the body. The constructor reads the header from a duplicate,
 * checks the length and moves the source buffer on. asObject later decodes the body with the
 * codec's template for that type and subtype, and write and toString depend on that decoded
 * content.
 */
package net.jalnero.smgt.sae.pcmm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.DecisionData;
import net.jalnero.smgt.sae.pcmm.enc.PCMMContent;

public class PCMMObject implements DecisionData
{
	private static final int HEADER_LENGTH = 4;
	private static LogWriter log = LogWriter.getLogWriter("PCMMObject", (byte) 50);
	private ByteBuffer buffer;
	private int startOffset;
	private short contentLength;
	private byte type;
	private byte subtype;
	private PCMMCodec codec;
	private PCMMContent content;

	// ------------------------------------------------------------------------
    // Object members
	//
	public final byte getType()
	{
		return type;
	}

	public final byte getSubtype()
	{
		return subtype;
	}

	public final InputStream getInputStream()
	{
		byte[] bb = asByteArray();
		return new ByteArrayInputStream(bb);
	}

	public final OutputStream getOutputStream()
	{
		return null;
	}

    public PCMMContent asObject()
	{
		// Each call makes a fresh content instance from the template and replaces any earlier one.
		// With no template, content becomes null and write will throw.
		PCMMContent template = codec.getTemplate(type, subtype);

		if(template != null)
        {
            this.content = template.newInstance();
            this.content.read(this.asBuffer(), this.contentLength);
		}
        else
		{
			log.println("Received an invalid object. No template was found for "+type+'.'+subtype+" in PCMM Codec.");
            content = null;
		}
		return content;
	}

	public ByteBuffer asBuffer()
	{
		// Repositions the private duplicate on every call, so callers see only the body bytes:
		// from just after the header to the object's end, with padding excluded.
		buffer.position(startOffset+HEADER_LENGTH)
			  .limit(startOffset+contentLength);
		return buffer;
	}

	public byte[] asByteArray()
	{
		return COPSUtil.getBytes(asBuffer());
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public void write(ByteBuffer bb)
	{
		if (this.content == null)
		{
			throw new IllegalStateException("No content is attached to the current PCMMObject.");
		}
		this.content.write(bb);
	}

	public String toString()
	{
		if (this.content == null)
		{
			return "empty PCMMObject";
		}
		return "length = " + contentLength + ",type = " +
				type + "subtype=" + subtype + ',' + this.content.toString();
	}

	// ------------------------------------------------------------------------
	//
	// Advances the source buffer past this object and its padding
	// up to the next 4-byte boundary.
	//
	public PCMMObject(ByteBuffer aBuffer, PCMMCodec codec)
	{
		buffer = aBuffer.duplicate();
		startOffset = buffer.position();
		contentLength = buffer.getShort();
		type = buffer.get();
		subtype = buffer.get();
		// Rejects lengths smaller than the header or running past the limit. This check comes
		// after the header reads, so a buffer with fewer than four bytes left fails on those reads
		// instead.
		if (contentLength < HEADER_LENGTH || contentLength > buffer.limit() - startOffset)
		{
			throw new IllegalArgumentException("Invalid PCMM object length " + contentLength + " at offset " + startOffset + '.');
		}
		// Padding rounds up to a multiple of four: length 5 adds 3 bytes (8), length 6 adds 2 (8),
		// and length 8 adds 0. Math.min keeps the position within the limit when the last object's
		// padding is absent.
		aBuffer.position(Math.min(aBuffer.limit(), startOffset + contentLength + (3-(contentLength-1)%4)));
		this.codec = codec;
	}

    /**
     * Carries already-built content for writing; buffer and codec stay null.
     */
    public PCMMObject(PCMMContent content){
        this.content = content;    
    }
}
