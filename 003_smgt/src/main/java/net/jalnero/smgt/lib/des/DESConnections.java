package net.jalnero.smgt.lib.des;

import java.util.LinkedList;
import java.util.List;

/**
 * This is the java object for the Connections management information, which models
 * the DES_CONNECTIONS_T XML Schema definition for the DES Management information.
 *
 */
public class DESConnections {

    private LinkedList conns;

    public void addConnection(DESState conn) {

        conns.add(conn);

    }

    public List getConnections() {

        // Returns the internal list itself rather than a copy. Entries keep the order in which
        // they were added.
        return conns;

    }

    private final void init(){

        conns = new LinkedList();
        
    }

    public DESConnections() {

        init();

    }
    
}
