/*
 * A message that, when delivered to an elector, calls its reportDecided with the reporter and
 * subject ids; its text shows only the subject.
 */
package net.jalnero.smgt.lib.redundancy;

final class DecidedMessage implements Message
{

// Data members

    private String reporterId;
    private String subjectId;


// Operations

    public final void sendMessage(Elector theElector)
    {
        theElector.reportDecided(reporterId, subjectId);
    }

    public final String toString()
    {
        return new StringBuffer("decided for ").append(subjectId).toString();
    }


// Constructors

    public DecidedMessage(String own, String other)
    {
        reporterId = own;
        subjectId = other;
    }
}
