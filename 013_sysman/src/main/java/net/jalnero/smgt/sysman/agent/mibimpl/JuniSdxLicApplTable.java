/*
 * Describes the license-application SNMP table: its fixed OID, the readable columns 2 through 8,
 * and how each column of a row is turned into a typed AgentX varbind. Gets build the varbind from
 * the matching JuniSdxLicApplEntry getter, and sets are refused for every column.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxLicApplTable extends MIBaseTable {
   private static final long OID[] = {1, 3, 6, 1, 4, 1, 4874, 6, 1, 8, 1, 2, 1};
   private static JuniSdxLicApplTable instance = null;

  /**
   * The single table is created on first call, not at class load.
   */
  public static JuniSdxLicApplTable getInstance() {
    if (instance == null)
       instance = new JuniSdxLicApplTable();
    return instance;
  }

   public AgentXVarBind getVarBindOpen(AgentXEntry baseEntry, long column)
   {
      AgentXVarBind vb = null;
      int i;
      long l;
      AgentXOID oid;

      JuniSdxLicApplEntry entry = (JuniSdxLicApplEntry)baseEntry;

      // The varbind OID is the table OID, then the column number, then the row instance (the index
      // appended by constructOID).
      oid = new AgentXOID(getOID(), column, entry.getInstance());
      // Column 1, the index, and any other column not listed leave vb null.
      switch((int)column) {
        case 2:
	    l = entry.get_juniSdxLicApplUptime();
            vb = new AgentXVarBind(oid, 67, l); // TimeTicks
            break;
        case 3:
	    i = entry.get_juniSdxLicApplId();
            vb = new AgentXVarBind(oid, 2, i); // Integer
            break;
        case 4:
	    i = entry.get_juniSdxLicApplType();
            vb = new AgentXVarBind(oid, 2, i); // Integer
            break;
        case 5:
	    l = entry.get_juniSdxLicApplUsedLicenses();
            vb = new AgentXVarBind(oid, 66, l); // Gauge32
            break;
        case 6:
	    l = entry.get_juniSdxLicApplAvailableLicenses();
            vb = new AgentXVarBind(oid, 66, l); // Gauge32
            break;
        case 7:
	    l = entry.get_juniSdxLicApplRequests();
            vb = new AgentXVarBind(oid, 65, l); // Counter32
            break;
        case 8:
	    l = entry.get_juniSdxLicApplRejectedRequests();
            vb = new AgentXVarBind(oid, 65, l); // Counter32
            break;
      }
      return vb;
   }

    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb) 
      {
        int errVal;

      // The switch has only a default branch, so each column gets the same error code.
      switch ((int)column) 
         {
          default:
          	// no column of this table is writable
            errVal = 17;
          	break;
         }
         return errVal;
	}

   private JuniSdxLicApplTable()
   {
      oid = new AgentXOID(OID);
      // Columns 2 to 8 are registered; column 1, the index, is left out, matching getVarBindOpen.
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));
      columns.addElement(new Long(4));
      columns.addElement(new Long(5));
      columns.addElement(new Long(6));
      columns.addElement(new Long(7));
      columns.addElement(new Long(8));
   }

   private JuniSdxLicApplTable(boolean dummy)
   {
      // Same column set as the default constructor; the flag is only passed on to the base table.
      super(dummy);
      oid = new AgentXOID(OID);
      columns.addElement(new Long(2));
      columns.addElement(new Long(3));
      columns.addElement(new Long(4));
      columns.addElement(new Long(5));
      columns.addElement(new Long(6));
      columns.addElement(new Long(7));
      columns.addElement(new Long(8));
   }
}
