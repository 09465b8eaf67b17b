package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Hands out ids as decimal strings counting up from 0, one per call.
 */
public class IdGenerator2 {	
    private static LogWriter LOG = LogWriter.getLogWriter ("AAAExtIntfIDGenerator", 
                                                           (byte) 50);

	
	private long nextId;
	
	public synchronized String generateId() {
		String s = new Long (nextId ++).toString();
		
		return s;
	}

    /**
     * Moves the counter past an id seen elsewhere: syncing "41" makes the next id "42". Lower ids
     * are ignored, and non-numeric ids are logged and dropped.
     */
    public synchronized void syncId (String id) {
        try {
            long idNum = Long.parseLong (id);
            if ( idNum >= nextId )
                nextId = idNum + 1;
        } catch (NumberFormatException ex) {
            LOG.println ("failed sync id request: " + id );
        }
    }

    
	
    private final void resetCounter () { 
        this.nextId = 0;
    }

    public IdGenerator2 () {
        resetCounter ();
    }
}
