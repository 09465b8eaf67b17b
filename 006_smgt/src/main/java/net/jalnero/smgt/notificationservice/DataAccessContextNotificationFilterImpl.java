/*
 * Narrows a notification filter to one data-access context by comparing the context's resource
 * identifier with the resource location each event carries. Events from other resources are
 * rejected first. Matching file-change events pass at once, and any other matching event goes
 * through the inherited object-based filter check. Any exception in the check is printed and
 * counts as a rejection.
 */
package net.jalnero.smgt.notificationservice;

import java.io.File;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.datalayer.DataAccessContextId;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;

public class DataAccessContextNotificationFilterImpl
    extends NotificationFilterImpl
{

    /**
     * Method which evaluates the {@link NotificationEvent} passed in, and returns back the
     * evaluation of the {@link NotificationEvent}
     * @param theNotifEvent
     * @return
     */
    
    public boolean evaluateFilter(NotificationEvent theNotifEvent)
    {
        NotificationTypeEnum theNotifType = null;
        String strResourceId = null;
        String strScheme = theContextId.getResourceIdentifier().getScheme();
        try
        {                
            // A "file" scheme is reduced to an absolute filesystem path (relative paths resolve
            // against the working directory), so it can equal a plain path string. Any other
            // scheme is compared in its full ASCII string form.
            if( strScheme != null && strScheme.equals("file"))
            {
                strResourceId = new File(this.theContextId.getResourceIdentifier().getPath()).getAbsolutePath();
            }
            else
            {
                strResourceId = this.theContextId.getResourceIdentifier().toASCIIString();
            }
            // Exact, case-sensitive string equality, so the event's location string must be built
            // in the same form as the one derived above.
            if( !strResourceId.equals(theNotifEvent.getResourceLocationStringRep()))
                return false;

            theNotifType = theNotifEvent.getNotificationType();
            // A file change has no object to test against the filter string, so resource equality
            // alone decides it.
            if( ((theNotifType.equals(NotificationTypeEnum.FILE_CHANGE_EVENT))) )
                return true;
            else
                return super.evaluateFilter(theNotifEvent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }
    
    private DataAccessContextId theContextId;
    
    private final void initFields()
    {
        this.theContextId = null;
    }
    
    
    /**
     * The superclass parses the filter string first and may throw FilterSyntaxError. The context
     * id is assigned only after initFields, because initFields resets it to null.
     */
    public DataAccessContextNotificationFilterImpl(DataAccessContextId theContextId, String strFilterString)
        throws FilterSyntaxError
    {
        super(strFilterString);
        this.initFields();
        this.theContextId = theContextId;
    }

}
