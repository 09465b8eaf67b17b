/*
 * Serves the NIC resolver table as one shared MIBaseTable with three read-only columns: name, size
 * and data-source count. getVarBindOpen builds each varbind OID from the table OID, the column and
 * the row instance, casts the entry to JuniNicReslvEntry and reads the column through its getter.
 * setEntry turns down every write.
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
public class JuniNicReslvTable extends MIBaseTable 
{
    /**
     * Instances of JuniNicReslvTable will be singletons.
     */
    private JuniNicReslvTable()
    {
      oid = new AgentXOID(OID);
      // Columns 1 to 3 match the case labels in getVarBindOpen. The host index is part of each
      // row's instance but has no column of its own.
      columns.addElement(new Long(1));
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));

    }

    private JuniNicReslvTable(boolean shared)
    {
	super(shared);
     
      oid = new AgentXOID(OID);
      columns.addElement(new Long(1));
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));

    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static JuniNicReslvTable getInstance()
    { 
	if (instance == null) {
	    instance = new JuniNicReslvTable();
	}
	return instance;
    }

    private static JuniNicReslvTable instance = null;

    /**
     * Table OID prefix used for every varbind this table returns.
     */
    private static final long[] OID = { 1L, 3, 6L, 1L, 4, 1L, 4874L, 6L, 1L, 7L, 1L, 1L, 4, 1L };

    
    // SNMP type tags: 4 OCTET STRING, 66 Gauge32
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
    {
      // For a row with host index 0, the OID is this prefix, then the column, then 0, then the
      // name in implied form.
      AgentXOID thisOID = new AgentXOID(getOID(), column, entry.getInstance());
      switch((int) column)
      {
        case 1:
        {
          byte[] value = ((JuniNicReslvEntry) entry).get_juniNicReslvName();
          return new AgentXVarBind(thisOID, AgentXVarBind.OCTETSTRING, value);
        }
        case 2:
        {
          long value = ((JuniNicReslvEntry) entry).get_juniNicReslvSize();
          return new AgentXVarBind(thisOID, AgentXVarBind.GAUGE32, value);
        }
        case 3:
        {
          long value = ((JuniNicReslvEntry) entry).get_juniNicReslvDataSources();
          return new AgentXVarBind(thisOID, AgentXVarBind.GAUGE32, value);
        }
        default:
        // Columns other than 1 to 3 yield null.
        return null;
      }
    }

    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
    {
      // With only a default branch, every column and every phase gets the same rejection.
      switch((int) column)
      {
        default:
        // notWritable
        return 17;
      }
    }

}
