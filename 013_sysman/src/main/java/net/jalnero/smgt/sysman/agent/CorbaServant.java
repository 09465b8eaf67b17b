/*
 * Keeps SMAgent's registry of management interfaces: each registration goes to the MIB table of
 * the MI's predefined group and is also recorded as {component, MI name, index}, so componentLost
 * can later remove all of a component's rows. Notifications become AgentX notifications sent
 * through the session that Agent sets with setSession. There is one eagerly created instance. The
 * registrations list is guarded by synchronizing on the list itself, while the calls into the
 * tables run outside that lock.
 */
package net.jalnero.smgt.sysman.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jax.AgentXOID;
import jax.AgentXSession;
import jax.AgentXVarBind;

import net.jalnero.smgt.sysman.agent.mibimpl.MIBaseTable;
import net.jalnero.smgt.sysman.common.GroupDefinition;
import net.jalnero.smgt.sysman.common.PredefinedGroups;
import net.jalnero.smgt.sysman.mi.MINotification;
import net.jalnero.smgt.sysman.mi.ManagementInterface;
import net.jalnero.smgt.sysman.mi.Notification;
import net.jalnero.smgt.sysman.mi.OperationFailed;
import net.jalnero.smgt.sysman.mi.SMAgentPOA;

/**
 * The SMAgent servant of the sysman agent. Components register their management interfaces here
 * (SystemManagement.registerMI); each MI becomes a row of the MIB table of its group, served to
 * the AgentX master, and its notifications are sent on as AgentX notifications.
 */
public class CorbaServant extends SMAgentPOA
{
    /** Notifications are sent as enterprise.0.trapID, with the trap fields as its columns. */
    public static final long[] TRAP_PREFIX = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 0 };

    private static CorbaServant instance = new CorbaServant();

    /**
     * Null until setSession is called; until then _notify fails with OperationFailed.
     */
    private AgentXSession session;

    /** The rows registered: {component, MI name, index}. */
    private final List registrations = new ArrayList();

    public static CorbaServant getInstance()
    {
        return instance;
    }

    public void setSession(AgentXSession session)
    {
        this.session = session;
    }

    public short registerMI(String compName, String intfName, ManagementInterface objRef)
            throws OperationFailed
    {
        try
        {
            // The table assigns the row index; the registration is recorded only after the table
            // accepted the MI.
            Integer index = table(intfName).registerMI(compName, intfName, objRef);
            synchronized (registrations)
            {
                registrations.add(new Object[] { compName, intfName, index });
            }
            CorbaTrace.info("Registered MI " + compName + ':' + intfName + " at " + index);
            // The index is narrowed to short, the type that callers pass back to unregisterMI and
            // _notify.
            return index.shortValue();
        }
        catch (OperationFailed e)
        {
            // OperationFailed from the table keeps its own reason; any other failure is logged and
            // wrapped in a new OperationFailed.
            throw e;
        }
        catch (Exception e)
        {
            CorbaTrace.error("Cannot register MI " + compName + ':' + intfName + ": " + e);
            throw new OperationFailed(e.toString());
        }
    }

    public void unregisterMI(String compName, String intfName, short index)
            throws OperationFailed
    {
        // The table row is removed first; if that throws, the recorded registration stays in the
        // list.
        table(intfName).unregisterMI(intfName, new Integer(index));
        synchronized (registrations)
        {
            for (Iterator it = registrations.iterator(); it.hasNext();)
            {
                Object[] r = (Object[]) it.next();
                // Every record with the same component, MI name and index value is removed,
                // duplicates included; Integer.equals compares values.
                if (r[0].equals(compName) && r[1].equals(intfName) && r[2].equals(new Integer(index)))
                {
                    it.remove();
                }
            }
        }
    }

    public void _notify(String compName, String intfName, short index, Notification notif)
            throws OperationFailed
    {
        MINotification trap = (MINotification) notif;
        AgentXOID trapOID = new AgentXOID(TRAP_PREFIX);
        // Example: trapID 7 gives 1.3.6.1.4.1.4874.6.1.0.7, and column 2 of it is
        // 1.3.6.1.4.1.4874.6.1.0.7.2.
        trapOID.append(trap.trapID);
        // Columns 1 to 5 carry component:MI, severity, action, text and params; strings are
        // encoded with the platform default charset.
        AgentXVarBind[] vbs = {
            new AgentXVarBind(column(trapOID, 1), AgentXVarBind.OCTETSTRING, (compName + ':' + intfName).getBytes()),
            new AgentXVarBind(column(trapOID, 2), AgentXVarBind.INTEGER, trap.trapSeverity),
            new AgentXVarBind(column(trapOID, 3), AgentXVarBind.INTEGER, trap.trapAction),
            new AgentXVarBind(column(trapOID, 4), AgentXVarBind.OCTETSTRING, String.valueOf(trap.trapText).getBytes()),
            new AgentXVarBind(column(trapOID, 5), AgentXVarBind.OCTETSTRING, String.valueOf(trap.trapParams).getBytes()) };
        try
        {
            if (session == null)
            {
                throw new IllegalStateException("no AgentX session");
            }
            session.notify(trapOID, vbs);
        }
        catch (Exception e)
        {
            CorbaTrace.error("Cannot send notification " + trap.trapID + " of " + compName + ": " + e);
            throw new OperationFailed(e.toString());
        }
    }

    /**
     * A component no longer answers: all rows it registered are removed.
     */
    public void componentLost(String compName, String miName, ManagementInterface mi)
    {
        // miName appears only in the log line; the rows of every MI the component registered are
        // removed.
        CorbaTrace.info("Component " + compName + " is lost (" + miName + ')');
        // Matching rows are taken out under the lock and unregistered afterwards, so the table
        // calls never run while the list is locked.
        List lost = new ArrayList();
        synchronized (registrations)
        {
            for (Iterator it = registrations.iterator(); it.hasNext();)
            {
                Object[] r = (Object[]) it.next();
                if (r[0].equals(compName))
                {
                    lost.add(r);
                    it.remove();
                }
            }
        }
        for (int i = 0; i < lost.size(); i++)
        {
            Object[] r = (Object[]) lost.get(i);
            try
            {
                // Each row's MI name picks its table; a failure is logged, and the remaining rows
                // are still removed.
                table((String) r[1]).unregisterMI((String) r[1], (Integer) r[2]);
            }
            catch (OperationFailed e)
            {
                CorbaTrace.error(e.reason);
            }
        }
    }

    private static AgentXOID column(AgentXOID trapOID, long column)
    {
        // Builds a new OID from trapOID's numbers, so appending the column leaves trapOID
        // unchanged.
        AgentXOID oid = new AgentXOID(trapOID.toLongArray());
        oid.append(column);
        return oid;
    }

    private static MIBaseTable table(String miName) throws OperationFailed
    {
        // Groups are looked up by MI name; an unknown name and any failure to build the table both
        // become OperationFailed.
        GroupDefinition group = PredefinedGroups.getGroupDefByMiName(miName);
        if (group == null)
        {
            throw new OperationFailed("No MIB group for MI " + miName);
        }
        try
        {
            return group.getTable();
        }
        catch (Exception e)
        {
            throw new OperationFailed("No MIB table for MI " + miName + ": " + e);
        }
    }

    private CorbaServant()
    {
    }
}
