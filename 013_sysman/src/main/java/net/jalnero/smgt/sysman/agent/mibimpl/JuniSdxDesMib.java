/*
 * Serves one read-only OCTETSTRING scalar, juniSdxModuleId, under a fixed subtree. The constructor
 * registers its OID in data. Get and get-next answer only when pos is that very object, and every
 * set is refused.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.Vector;

import jax.AgentXOID;
import jax.AgentXPDU;
import jax.AgentXScalars;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxDesMib extends AgentXScalars
{
	private static final long[] JuniSdxDesMibOID = { 1l, 3, 6l, 1l, 4, 1l, 4874l,
	        6l, 1l, 5 };

    protected byte[] juniSdxModuleId;
    protected static final long[] JuniSdxModuleIdName = { 1l, 3, 6, 1, 4, 1, 4874,
        6, 1, 5, 1, 0 };
protected AgentXOID JuniSdxModuleIdOID;

    
    public byte[] get_juniSdxModuleId() { return juniSdxModuleId; }
    
    public AgentXVarBind getScalar(AgentXOID pos, AgentXOID oid)
    {
    	// An exact get requires pos to equal the requested oid; otherwise the answer is
    	// NOSUCHOBJECT.
    	if (pos == null || pos.compareTo(oid)!=0)
    	{
    		 return new AgentXVarBind(oid, AgentXVarBind.NOSUCHOBJECT);
    	}
    	else
    	{
    		// Identity test: pos must be the AgentXOID object stored in data, not an equal copy.
    		if (pos == JuniSdxModuleIdOID)
    		{
    			return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, get_juniSdxModuleId());
    		}
    		else
    		{
    			return new AgentXVarBind(oid, AgentXVarBind.NOSUCHOBJECT);
    		}
    	}
    }
    public int setScalar(AgentXSetPhase phase, AgentXOID pos, AgentXVarBind inVb)
    {
    	// An exact match still gets NOT_WRITABLE, since nothing here can be set.
    	if (pos != null && pos.compareTo(inVb.getOID())==0)
    	{
    		return AgentXPDU.NOT_WRITABLE;
    	}
    	else
    	{
    		// inconsistent name
    		return 18;
    	}
    }   

    public AgentXVarBind getNextScalar(AgentXOID pos, AgentXOID oid)
    {
    	// Get-next needs pos strictly after the requested oid; otherwise the walk has left this
    	// subtree.
    	if (pos == null || pos.compareTo(oid)<=0)
    	{
    		 return new AgentXVarBind(oid, AgentXVarBind.ENDOFMIBVIEW);
    	}
    	else
    	{
    		if (pos == JuniSdxModuleIdOID)
    		{
    			// Answers with pos, the OID of the object found, not the requested one.
    			return new AgentXVarBind(pos, AgentXVarBind.OCTETSTRING, get_juniSdxModuleId());
    		}
    		else
    		{
    			return new AgentXVarBind(pos, AgentXVarBind.ENDOFMIBVIEW);
    		}
    	}
    }
    
    private final void initFields()
    {
    	// Empty until assigned, so a read returns a zero-length string and never null.
    	juniSdxModuleId = new byte[0];
    }  
    
    public JuniSdxDesMib()
	{
    	initFields();
		oid = new AgentXOID(JuniSdxDesMibOID);
		data = new Vector();
        JuniSdxModuleIdOID = new AgentXOID(JuniSdxModuleIdName);
        data.addElement(JuniSdxModuleIdOID);
    }    
}
