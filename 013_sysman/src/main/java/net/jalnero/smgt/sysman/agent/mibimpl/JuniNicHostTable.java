/*
 * Serves the NIC host table to an AgentX subagent as one shared MIBaseTable with nineteen columns.
 * The constructor registers the table OID and column numbers 1 to 19. getVarBindOpen turns a
 * column request on a JuniNicHostEntry into a varbind whose OID is the table OID, then the column,
 * then the row instance; it reads the value through that entry's getter and tags it with the
 * matching SNMP type. setEntry rejects every write, so the table is read-only.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 * Singleton table; its OID and columns are initialized when the
 * instance is first created.
 */
public class JuniNicHostTable extends MIBaseTable 
{
    /**
     * Instances of JuniNicHostTable will be singletons.
     */
    private JuniNicHostTable()
    {
      // The AgentXOID built from the fixed OID array becomes the table's oid field.
      oid = new AgentXOID(OID);
      // Column numbers 1 to 19 must stay in step with the case labels in getVarBindOpen; a column
      // listed here without a case would answer null.
      columns.addElement(new Long(1));
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));
      columns.addElement(new Long(4));
      columns.addElement(new Long(5));
      columns.addElement(new Long(6));
      columns.addElement(new Long(7));
      columns.addElement(new Long(8));
      columns.addElement(new Long(9));
      columns.addElement(new Long(10));
      columns.addElement(new Long(11));
      columns.addElement(new Long(12));
      columns.addElement(new Long(13));
      columns.addElement(new Long(14));
      columns.addElement(new Long(15));
      columns.addElement(new Long(16));
      columns.addElement(new Long(17));
      columns.addElement(new Long(18));
      columns.addElement(new Long(19));

    }

    private JuniNicHostTable(boolean shared)
    {
	// Same setup as the no-argument constructor, except that the shared flag goes to the
	// MIBaseTable constructor; getInstance calls the no-argument constructor instead.
	super(shared);
     
      oid = new AgentXOID(OID);
      columns.addElement(new Long(1));
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));
      columns.addElement(new Long(4));
      columns.addElement(new Long(5));
      columns.addElement(new Long(6));
      columns.addElement(new Long(7));
      columns.addElement(new Long(8));
      columns.addElement(new Long(9));
      columns.addElement(new Long(10));
      columns.addElement(new Long(11));
      columns.addElement(new Long(12));
      columns.addElement(new Long(13));
      columns.addElement(new Long(14));
      columns.addElement(new Long(15));
      columns.addElement(new Long(16));
      columns.addElement(new Long(17));
      columns.addElement(new Long(18));
      columns.addElement(new Long(19));

    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static JuniNicHostTable getInstance()
    { 
	if (instance == null) {
	    instance = new JuniNicHostTable();
	}
	return instance;
    }

    private static JuniNicHostTable instance = null;

    /**
     * Table OID prefix. getVarBindOpen appends the column number and the entry's instance suffix
     * after it.
     */
    private static final long[] OID = { 1L, 3, 6L, 1L, 4, 1L, 4874L, 6L, 1L, 7L, 1L, 1L, 1L, 1L };

    
    // SNMP type tags: 2 INTEGER, 64 IpAddress, 65 Counter32, 66 Gauge32, 67 TimeTicks
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
    {
      // For example, column 5 on a row whose instance is 0 gets the table OID followed by 5 and
      // then 0.
      AgentXOID thisOID = new AgentXOID(getOID(), column, entry.getInstance());
      // Narrowing the column to int is exact for 1 to 19. Each case casts entry to
      // JuniNicHostEntry, so any other entry type throws ClassCastException.
      switch((int) column)
      {
        case 1:
        {
          // Column 1 reports the row index itself, which in JuniNicHostEntryImpl is the local
          // field rather than a miget value.
          int value = ((JuniNicHostEntry) entry).get_juniNicHostIndex();
          return new AgentXVarBind(thisOID, AgentXVarBind.INTEGER, value);
        }
        case 2:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostUptime();
          return new AgentXVarBind(thisOID, AgentXVarBind.TIMETICKS, value);
        }
        case 3:
        {
          byte[] value = ((JuniNicHostEntry) entry).get_juniNicHostAddr();
          // The address bytes are passed through unchanged as an IpAddress value.
          return new AgentXVarBind(thisOID, AgentXVarBind.IPADDRESS, value);
        }
        case 4:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostThreads();
          return new AgentXVarBind(thisOID, AgentXVarBind.GAUGE32, value);
        }
        case 5:
        {
          // Heap limit is an INTEGER column read as int, while heap used in column 6 is a Gauge32
          // read as long.
          int value = ((JuniNicHostEntry) entry).get_juniNicHostHeapLimit();
          return new AgentXVarBind(thisOID, AgentXVarBind.INTEGER, value);
        }
        case 6:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostHeapUsed();
          return new AgentXVarBind(thisOID, AgentXVarBind.GAUGE32, value);
        }
        case 7:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostCompRestarts();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 8:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostCompRestartTime();
          return new AgentXVarBind(thisOID, AgentXVarBind.TIMETICKS, value);
        }
        case 9:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostResolutions();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 10:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostUnmatchedResolutions();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 11:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostResolutionErrors();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 12:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostResolutionTime();
          // Column 12 carries the same resolution time that calcJuniNicHostAvgReslvTime reads as
          // its current value.
          return new AgentXVarBind(thisOID, AgentXVarBind.TIMETICKS, value);
        }
        case 13:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostNotifs();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 14:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostDataItemsInNotif();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 15:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostPulls();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 16:
        {
          // The redundancy state is an INTEGER code passed through exactly as the entry returns
          // it.
          int value = ((JuniNicHostEntry) entry).get_juniNicHostRedundState();
          return new AgentXVarBind(thisOID, AgentXVarBind.INTEGER, value);
        }
        case 17:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostRedundElections();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 18:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostRedundStateSwitches();
          return new AgentXVarBind(thisOID, AgentXVarBind.COUNTER32, value);
        }
        case 19:
        {
          long value = ((JuniNicHostEntry) entry).get_juniNicHostRedundLastSwitch();
          return new AgentXVarBind(thisOID, AgentXVarBind.TIMETICKS, value);
        }
        default:
        // Any column outside 1 to 19 yields null instead of a varbind.
        return null;
      }
    }

    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
    {
      // Only the default branch exists, so every column, the index included, gets the same answer
      // in every set phase.
      switch((int) column)
      {
        default:
        // notWritable
        return 17;
      }
    }

}
