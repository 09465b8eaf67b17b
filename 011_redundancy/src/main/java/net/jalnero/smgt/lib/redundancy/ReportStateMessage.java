/*
 * Message that, when sent, tells a destination elector whether a subject is up or down, on behalf
 * of the reporter.
 */
package net.jalnero.smgt.lib.redundancy;

public class ReportStateMessage 
    implements Message
    {

    private String subjectId;
    private String reporterId;
    private boolean isUp;

    public void sendMessage(Elector dest)
        {
        // The reporter is passed as the call's source id, ahead of the subject.
        dest.reportState(reporterId, subjectId, isUp);
        }
    public String toString()
        {
        return new StringBuffer( "reportState(" ).
            append( isUp ? "up" : "down" ).
            append( ", " ).append( subjectId ).append( ')' ).
            toString();
        }
    
    public ReportStateMessage( String reporterId, String subjectId, boolean isUp ) 
        {
        this.subjectId = subjectId;
        this.reporterId = reporterId;
        this.isUp = isUp;
        }
    
    }
