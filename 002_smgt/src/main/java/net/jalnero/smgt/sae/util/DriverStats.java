/*
 * Read-only snapshot of one router driver's state and counters, taken from a RouterDriverMIPOA
 * when the object is constructed. The constructor reads each value once. It converts the driver
 * type number into a display name through driverTypeNames and the integer fail-over flag into a
 * boolean, and the getters then return these stored copies. The name table is package-visible, so
 * CommonStats resolves type numbers the same way. StatsXmlWriter reads these getters to build its
 * XML.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

public class DriverStats
{
    public String getClientId()
    {
        return clientId;
    }

    public String getDriverTypeName()
    {
        return driverTypeName;
    }

    public int getUpTime()
    {
        return upTime;
    }

    public String getFailOverIp()
    {
        return failOverIp;
    }

    public int getFailOverPort()
    {
        return failOverPort;
    }

    /**
     * True when the source reported a nonzero fail-over flag at construction time.
     */
    public boolean isUseFailOverIpPort()
    {
        return useFailOverIpPort;
    }

    public int getNumberAddNotificationRecv()
    {
        return numberAddNotificationRecv;
    }

    public int getNumberChgNotificationRecv()
    {
        return numberChgNotificationRecv;
    }

    public int getNumberDelNotificationRecv()
    {
        return numberDelNotificationRecv;
    }

    public int getJobQueueTime()
    {
        return jobQueueTime;
    }

    public int getAddNotificationHandleTime()
    {
        return addNotificationHandleTime;
    }

    public int getNumberMsgTimeouts()
    {
        return numberMsgTimeouts;
    }

    public int getNumberMsgErrors()
    {
        return numberMsgErrors;
    }

    public int getNumberManagedInterfaces()
    {
        return numberManagedInterfaces;
    }

    public int getNumberJobsRemoved()
    {
        return numberJobsRemoved;
    }

    public int getNumberUserSessionsEstablished()
    {
        return numberUserSessionsEstablished;
    }

    public int getJobQueueAge()
    {
        return jobQueueAge;
    }

    public int getMsgHandleTime()
    {
        return msgHandleTime;
    }

    public int getNumberJobsAdded()
    {
        return numberJobsAdded;
    }

    public int getNumberUserSessionsRemoved()
    {
        return numberUserSessionsRemoved;
    }

    public int getNumberMsgSent()
    {
        return numberMsgSent;
    }

    public int getChgNotificationHandleTime()
    {
        return chgNotificationHandleTime;
    }

    public int getDelNotificationHandleTime()
    {
        return delNotificationHandleTime;
    }

    /**
     * Every field is set here and nowhere else, so the object reflects the source only as of this
     * call. Later calls on mipoa do not change it, and a new DriverStats must be built for fresh
     * figures.
     */
    public DriverStats(RouterDriverMIPOA mipoa)
    {
        clientId = mipoa.clientId();
        // Index into driverTypeNames: 0 gives "undefined" and 1 gives "JUNOS". A number outside 0
        // to 6 throws ArrayIndexOutOfBoundsException before the remaining fields are read.
        driverTypeName = driverTypeNames[mipoa.driverType()];
        upTime = mipoa.upTime();
        failOverIp = mipoa.failOverIP();
        failOverPort = mipoa.failOverPort();
        // Any nonzero value counts as true, so 1 and -1 both set the flag and only 0 leaves it
        // false.
        boolean useFailOver = false;
        if(mipoa.useFailOverIpPort() != 0)
            useFailOver = true;
        useFailOverIpPort = useFailOver;
        numberAddNotificationRecv = mipoa.numberAddNotificationRecv();
        numberChgNotificationRecv = mipoa.numberChgNotificationRecv();
        numberDelNotificationRecv = mipoa.numberDelNotificationRecv();
        addNotificationHandleTime = mipoa.addNotificationHandleTime();
        chgNotificationHandleTime = mipoa.chgNotificationHandleTime();
        delNotificationHandleTime = mipoa.delNotificationHandleTime();
        numberManagedInterfaces = mipoa.numberManagedInterfaces();
        numberUserSessionsEstablished = mipoa.numberUserSessionsEstablished();
        numberUserSessionsRemoved = mipoa.numberUserSessionsRemoved();
        numberMsgSent = mipoa.numberMsgSent();
        numberMsgErrors = mipoa.numberMsgErrors();
        numberMsgTimeouts = mipoa.numberMsgTimeouts();
        msgHandleTime = mipoa.msgHandleTime();
        jobQueueTime = mipoa.jobQueueTime();
        jobQueueAge = mipoa.jobQueueAge();
        numberJobsAdded = mipoa.numberJobsAdded();
        numberJobsRemoved = mipoa.numberJobsRemoved();
    }

    /**
     * Names indexed by driver type number, with "undefined" at index 0. CommonStats shares this
     * table, so reordering or inserting entries changes the name both classes report for a given
     * number. Appending at the end keeps existing numbers stable.
     */
    static final String driverTypeNames[] = {
        "undefined", "JUNOS", "JUNOSE COPS", "PACKETCABLE COPS", "PROXY", "AAA", "INTELLIGENT SERVICE EDGE"
    };
    private String clientId;
    private String driverTypeName;
    private int upTime;
    private String failOverIp;
    private int failOverPort;
    private boolean useFailOverIpPort;
    private int numberAddNotificationRecv;
    private int numberChgNotificationRecv;
    private int numberDelNotificationRecv;
    private int addNotificationHandleTime;
    private int chgNotificationHandleTime;
    private int delNotificationHandleTime;
    private int numberManagedInterfaces;
    private int numberUserSessionsEstablished;
    private int numberUserSessionsRemoved;
    private int numberMsgSent;
    private int numberMsgErrors;
    private int numberMsgTimeouts;
    private int msgHandleTime;
    private int jobQueueTime;
    private int jobQueueAge;
    private int numberJobsAdded;
    private int numberJobsRemoved;
}
