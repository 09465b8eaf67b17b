/*
 * Holds a fixed snapshot of six directory counters: services, users and service profiles, each
 * read and written. The constructor copies them once from a DataManagerMIOperations, and the
 * getters only return those copies, so a new instance is needed to see newer counts.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.DataManagerMIOperations;

public class DirectoryStatistics
{
    private int servicesRead;
    private int servicesWritten;

    private int usersRead;
    private int usersWritten;

    private int serviceProfilesRead;
    private int serviceProfilesWritten;

    public int getServicesRead() {
        return servicesRead;
    }

    public int getServicesWritten() {
        return servicesWritten;
    }

    public int getServiceProfilesRead() {
        return serviceProfilesRead;
    }

    public int getUsersWritten() {
        return usersWritten;
    }

    public int getUsersRead() {
        return usersRead;
    }

    public int getServiceProfilesWritten() {
        return serviceProfilesWritten;
    }

    /**
     * Each counter is fetched with its own call and stored once. A null mi fails on the first call
     * with NullPointerException, before any field is set.
     */
    public DirectoryStatistics(DataManagerMIOperations mi)
    {
        servicesRead = mi.numberServicesRead();
        servicesWritten = mi.numberServicesWritten();

        usersRead = mi.numberUsersRead();
        usersWritten = mi.numberUsersWritten();

        serviceProfilesRead = mi.numberServiceProfilesRead();
        serviceProfilesWritten = mi.numberServiceProfilesWritten();
    }
}
