package net.jalnero.smgt.dcom;

/**
 * Subclass of DcomException, so any handler that catches DcomException also catches this one.
 * Every constructor passes its arguments unchanged to the matching DcomException constructor.
 */
public class DcomCommunicationException extends DcomException {
    /**
     * Constructs a <code>DcomCommunicationException</code> with no
     * detail message. 
     */
    public DcomCommunicationException() {
	super();
    }

    /**
     *
     * Constructs a DcomCommunicationException with a detail message.
     */
    public DcomCommunicationException(String s) {
	super(s);
    }

    /**
     * Constructs an DcomCommunicationException with a detail message.
     * A detail message is a String that describes this particular 
     * exception.
     *
     * @param s the String containing a detail message
     * @param ex the Throwable
     */

    public DcomCommunicationException(String s, Throwable ex) {
	super(s, ex);
    }

    /**
     * Construct the Exception with a nested Throwable case
     *
     * @param ex the nested exception
     */ 

    public DcomCommunicationException(Throwable ex) {
	super(ex);
    }
}
