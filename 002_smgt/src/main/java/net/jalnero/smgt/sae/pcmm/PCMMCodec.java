/*
 * Decodes a COPS signaled-client payload as a sequence of PCMM objects. read marks and stores the
 * buffer, and each nextObject call builds one PCMMObject, whose constructor moves the buffer past
 * that object and its padding. Content templates are keyed by type and subtype, are shared by
 * reference with every codec made by newInstance, and are looked up when PCMMObject.asObject
 * decodes a body.
 */
package net.jalnero.smgt.sae.pcmm;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sae.cops.SignaledClientSI;
import net.jalnero.smgt.sae.cops.transport.ContentObject;
import net.jalnero.smgt.sae.cops.transport.TemplateKey;
import net.jalnero.smgt.sae.pcmm.enc.PCMMContent;

public class PCMMCodec extends SignaledClientSI
{
	public Map templates;

	private ByteBuffer input;

	public synchronized PCMMObject nextObject()
	{
		// return null to indicate the end of the buffer.
		if (input == null)
		{
			return null;
		} else if(input.position() < input.limit())
        {
		    // A malformed length makes the PCMMObject constructor throw IllegalArgumentException
		    // from here.
		    return new PCMMObject(input, this);
        } else
        {
            //reset the position to the 'mark' position
            input.reset();
            // Rewinding to the mark set in read lets the same objects be walked again after null
            // is returned.
            return null;
        }
	} //nextObject

	//------------------------------------------------------------------------
	// ContentObject Members
	//
	public void registerTemplate(PCMMContent template)
	{
		if (templates == null)
		{
			templates = new HashMap();
		}
		TemplateKey key = new TemplateKey(template.getType(), template.getSubtype());
		templates.put(key, template);
	}

	public ContentObject newInstance()
	{
		PCMMCodec so = new PCMMCodec();
		so.templates = templates;
		return so;
	}

	public void read(ByteBuffer bb)
	{
		bb.mark();
		input = bb;
	}

	public void write(ByteBuffer bb)
	{
	}

	PCMMContent getTemplate(byte type, byte subtype)
	{
		if (templates != null)
		{
			TemplateKey key = new TemplateKey(type, subtype);
			return (PCMMContent) templates.get(key);
		}
		return null;
	}

	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer();
		ByteBuffer content;
		if (input != null)
		{
			content = input.duplicate();
			// A duplicate rewound to the mark is decoded through a fresh codec, so this codec's
			// read position is left untouched.
			content.reset();
		}
		else
		{
			content = ByteBuffer.allocate(0);
		}
		PCMMCodec so = (PCMMCodec)newInstance();
		so.read(content);
		sb.append("SignalledClientSI(");
		PCMMObject obj;
		while ((obj=so.nextObject()) != null)
		{
			sb.append("[");
			sb.append(obj.asObject());
			sb.append("]");
		}
		sb.append(")");
		return sb.toString();
	}
}
