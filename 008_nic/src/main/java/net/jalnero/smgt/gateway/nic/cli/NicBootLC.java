/*
 * Implements the CLI lifecycle callbacks for a data node. Every callback does nothing except
 * afterCommit, which runs the NIC config script with the -a option once a change is committed.
 */
package net.jalnero.smgt.gateway.nic.cli;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.cli.Lifecycle;
import net.jalnero.smgt.cli.tree.data.om.DataNode;
import net.jalnero.smgt.cli.util.CmdExecutor;

/**
 * <code>NicBootLC</code> - Nic Boot manager.
 */
public class NicBootLC implements Lifecycle {

    public NicBootLC() {
    }

    public void beforeCreate(Map env, DataNode node) throws Lifecycle.Invalid {
    }

    public void afterCreate(Map env, DataNode node) throws Lifecycle.Invalid {
    }

    public void beforeDelete(Map env, DataNode node) throws Lifecycle.Invalid {
    }

    public void beforeModify(Map env, DataNode node, List attrNames) throws Lifecycle.Invalid {
    }

    public void beforeCommit(Map env, DataNode node) throws Lifecycle.Invalid {
    }

    public void afterCommit(Map env, DataNode node) throws Lifecycle.Invalid {

        try {
            // The script path is relative, so it resolves against the working directory of the
            // process. An IOException is rethrown as Lifecycle.Invalid carrying the exception
            // text.
            CmdExecutor.execute("../nic/etc/config -a");
        } catch (IOException e) {
            throw new Lifecycle.Invalid("cannot execute nic/etc/config: " + e);
        }
    }
}
