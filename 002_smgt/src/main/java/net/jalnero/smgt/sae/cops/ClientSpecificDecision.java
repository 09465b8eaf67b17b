/*
 * Holds an ordered list of DecisionData entries and encodes them as one content object with C-Num
 * 6 and C-Type 4. Entries come in one by one through add, or all at once through setData or the
 * list constructor. write emits each entry's own encoding back to back in list order. read always
 * throws UnsupportedOperationException, so instances are built through the constructors and not
 * from a buffer.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class ClientSpecificDecision implements ContentObject {
    public static final byte CTYPE = 0x04;
    
    /**
     * When it comes from setData or the list constructor, this is the caller's own list. add and
     * write need it to be non-null, while toString tolerates null.
     */
    private List decisions;
   
    
    public void add(DecisionData dd) {
        decisions.add(dd);
    }
    
    /**
     * Replaces the list and drops anything added before.
     */
    public void setData(List data) {
        this.decisions = data;
    }
    
    public byte getSubtype() {
        return CTYPE;
    }

    public byte getType() {
        return 6;
    }

    public ContentObject newInstance() {
        return new ClientSpecificDecision();
    }

    public void read(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /**
     * An empty list writes zero bytes. Nothing separates one entry's bytes from the next.
     */
    public void write(ByteBuffer buffer) {
        Iterator iter = decisions.iterator();
        while(iter.hasNext()) {
            DecisionData dd = (DecisionData)iter.next();
            dd.write(buffer);
        }
    }
    
    public List getDecData() {
        return decisions;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ClientSpecificDecision(");
        if(decisions != null) {
            Iterator iter = decisions.iterator();
            while(iter.hasNext()) {
                buf.append(iter.next().toString()).append('\n');
            }
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * Starts with an empty list with room for 50 entries, so add works at once. The ArrayList
     * grows past 50 when needed.
     */
    public ClientSpecificDecision() {
        decisions = new ArrayList(50);
    }
    
    public ClientSpecificDecision(List decisions) {
        this.decisions = decisions;
    }
    
}
