/*
 * Keeps a buffer of COPS-PR objects and a template table keyed by type and encoding. read just
 * marks and stores the buffer; each nextObject call then wraps it in a COPSPRObject while position
 * is below limit, and resets to the mark at the end. Copies from newInstance share one template
 * map.
 */
package net.jalnero.smgt.sae.copspr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sae.cops.NamedClientSI;
import net.jalnero.smgt.sae.cops.transport.ContentObject;
import net.jalnero.smgt.sae.cops.transport.TemplateKey;

public class COPSPRCodec extends NamedClientSI {

    /**
     * Created lazily by registerTemplate and null until then, so lookupTemplate returns null.
     */
    public Map templates;
    private ByteBuffer buffer;

    /**
     * Before read is called, buffer is null and there is nothing to return. At the limit, the position goes back to
     * the mark set in read, so a later pass starts again from the beginning.
     */
    public COPSPRObject nextObject() {
        COPSPRObject op = null;
        if (buffer == null) {
            return null;
        }
        if (buffer.position() < buffer.limit()) {
            op = new COPSPRObject(buffer, this);
            return op;
        }
        buffer.reset();
        return null;
    }

    public void registerTemplate(COPSPRContent template) {
        if (templates == null) {
            templates = new HashMap();
        }
        // TemplateKey matches on type alone when either encoding is zero, so a template with
        // encoding 0 answers for every encoding of its type.
        TemplateKey k = new TemplateKey(template.getType(), template
                .getEncoding());

        templates.put(k, template);
    }

    public ContentObject newInstance() {
        COPSPRCodec cod = new COPSPRCodec();
        cod.templates = this.templates;
        return cod;
    }

    public void read(ByteBuffer buffer) {
        buffer.mark();
        this.buffer = buffer;
    }

    public void write(ByteBuffer buffer) {
    }

    COPSPRContent lookupTemplate(byte code, byte num) {
        if (templates != null) {
            TemplateKey k = new TemplateKey(code, num);
            return (COPSPRContent) templates.get(k);
        }

        return null;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("NamedClientSI(");
        COPSPRObject ops = null;
        // Loops until nextObject resets the buffer to its mark and returns null.
        while ((ops = nextObject()) != null) {
            buf.append('[');
            buf.append(ops.asObject().toString());
            buf.append(']');
        }
        buf.append(')');
        return buf.toString();
    }

}
