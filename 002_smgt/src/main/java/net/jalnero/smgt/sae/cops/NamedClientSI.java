/*
 * Collects DecisionData entries and writes them back to back as the object with C-Num 9 and C-Type
 * 2. An instance built with no arguments creates its list on the first add. write therefore needs
 * at least one add, or a list passed to the constructor, before it is called. read always throws
 * UnsupportedOperationException.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class NamedClientSI implements ContentObject {
    public static final byte CTYPE = 0x02;
    
    /**
     * Null until the first add, unless a list was given to the constructor, in which case the
     * caller's list is used directly.
     */
    private List decisions;
    
    public byte getType() {
        return 9;
    }

    public byte getSubtype() {
        return CTYPE;
    }

    public void add(DecisionData dd) {
        if(this.decisions == null) {
            this.decisions = new ArrayList();
        }
        this.decisions.add(dd);
    }

    public ContentObject newInstance() {
        return new NamedClientSI();
    }

    public void read(ByteBuffer buf) {
        throw new UnsupportedOperationException();
    }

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
        buf.append("NamedClientSI(");
        if(decisions != null) {
            Iterator iter = decisions.iterator();
            while(iter.hasNext()) {
                // Entries are appended with no separator between them.
                buf.append(iter.next().toString());
            }
        }
        buf.append(")");
        return buf.toString();
    }

    // constructors and such
    public NamedClientSI() {}
    
    public NamedClientSI(List decisions) {
        this.decisions = decisions;
    }
}
