/*
 * Snapshot of a router connection's common counters, copied once from a RouterCommonMIPOA in the
 * constructor and then exposed through read-only getters. Later changes on the source do not show
 * up in this object.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;

public class CommonStats
{
    public String getDriverTypeName()
    {
        return driverTypeName;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public int getServerPort()
    {
        return serverPort;
    }

    public int getTimeSinceLastRedirect()
    {
        return timeSinceLastRedirect;
    }

    public int getCurrentConnections()
    {
        return currentConnections;
    }

    public int getConnectionsAccepted()
    {
        return connectionsAccepted;
    }

    public int getOpenRequests()
    {
        return openRequests;
    }

    public int getCloseRequests()
    {
        return closeRequests;
    }

    /**
     * Reads each value from mipoa once and turns the driver type number into a name through the
     * table in DriverStats.
     */
    public CommonStats(RouterCommonMIPOA mipoa)
    {
        int driverType = mipoa.driverType();
        // The type number indexes DriverStats.driverTypeNames, so a value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException and no object is built.
        driverTypeName = DriverStats.driverTypeNames[driverType];
        serverAddress = mipoa.serverAddress();
        serverPort = mipoa.serverPort();
        timeSinceLastRedirect = mipoa.timeSinceLastRedirect();
        currentConnections = mipoa.numberCurrentConnections();
        connectionsAccepted = mipoa.numberConnectionsAccepted();
        openRequests = mipoa.numberOpenRequests();
        closeRequests = mipoa.numberCloseRequests();
    }

    private String driverTypeName;
    private String serverAddress;
    private int serverPort;
    private int timeSinceLastRedirect;
    private int currentConnections;
    private int connectionsAccepted;
    private int openRequests;
    private int closeRequests;
}
