package net.jalnero.smgt.sae.router.junose;

import java.net.InetAddress;
import java.util.Date;

/**
 * The role of the active SAE of a router: the standby SAE it replicates to, whether the
 * replication channel is connected, and since when.
 */
public class RouterConnection extends SaeRole {
    private final InetAddress address;
    private final String name;
    private final Date date;
    private final JunoseRouterDriver driver;

    protected String getLabel() {
        return ACTIVE_SAE;
    }

    protected SaeRole getOpposite() {
        return this;
    }

    /** The standby SAE's address. */
    InetAddress getAddress() {
        return address;
    }

    /** The state of the replication channel. */
    String getName() {
        return name;
    }

    /** When the replicator was created, or null. */
    Date getDate() {
        return date;
    }

    /** The replicator of the driver, or null while not connected. */
    Replicator getDriver() {
        return driver.getReplicator();
    }

    RouterConnection(InetAddress address, String name, Date date, JunoseRouterDriver driver) {
        this.address = address;
        this.name = name;
        this.date = date;
        this.driver = driver;
    }
}
