package net.jalnero.smgt.dcom;

/**
 * Checked exception shared by the dcom session classes. It only forwards the message and cause to
 * Exception, so getCause() returns the wrapped Throwable whenever one is given.
 */
public class DcomException extends Exception {
    /**
     * Constructs a <code>DcomException</code> with no
     * detail message. 
     */
    public DcomException() {
	super();
    }

    /**
     *
     * Constructs a DcomException with a detail message.
     */
    public DcomException(String s) {
	super(s);
    }

    /**
     * Constructs an DcomException with a detail message.
     * A detail message is a String that describes this particular 
     * exception.
     *
     * @param s the String containing a detail message
     * @param ex the Throwable
     */

    public DcomException(String s, Throwable ex) {
	super(s, ex);
    }

    /**
     * Construct the Exception with a nested Throwable case
     *
     * @param ex the nested exception
     */ 

    public DcomException(Throwable ex) {
	super(ex);
    }
}
