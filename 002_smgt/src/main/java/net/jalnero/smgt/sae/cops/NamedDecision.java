/*
 * Keeps an ordered list of DecisionData entries under C-Num 6 and C-Type 5, and write emits their
 * encodings one after another in list order. The no-argument constructor prepares an empty list,
 * so add works at once. The list constructor uses the caller's list directly, and add or write
 * then need it to be non-null. read always throws UnsupportedOperationException.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class NamedDecision implements ContentObject {
    public static final byte CTYPE = 0x05;
    
    private List decisions;
    
    public void add(DecisionData dd) {
        decisions.add(dd);
    }
    
    public byte getSubtype() {
        return CTYPE;
    }

    public byte getType() {
        return 6;
    }

    public ContentObject newInstance() {
        return new NamedDecision();
    }

    public void read(ByteBuffer bb) {
        throw new UnsupportedOperationException();
    }

    public void write(ByteBuffer bb) {
        Iterator iter = decisions.iterator();
        while(iter.hasNext()) {
            DecisionData dd = (DecisionData)iter.next();
            dd.write(bb);
        }
    }
    
    public List getDecData() {
        return decisions;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Starts with a newline and puts each entry on its own line.
        buf.append("NamedDecision(\n");
        if(decisions != null) {
            Iterator iter = decisions.iterator();
            while(iter.hasNext()) {
                buf.append(iter.next().toString()).append('\n');
            }
        }
        buf.append(")");
        return buf.toString();
    }

    public NamedDecision() {
        decisions = new ArrayList(50);
    }
    
    public NamedDecision(List decisions) {
        this.decisions = decisions;
    }
}
