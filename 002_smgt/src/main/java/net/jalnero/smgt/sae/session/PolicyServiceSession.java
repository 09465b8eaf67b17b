package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * A service session whose policies are provisioned on the router
 * through a ProvisioningSet.
 */
public class PolicyServiceSession
extends ServiceSession
{
  static final long serialVersionUID = 3743816264170561533L;

  /**
   * The current version of the saved class
   */
  private static final int    version = 1;
  
  private static LogWriter traceLog =
    LogWriter.getLogWriter("PolicyServiceSession", (byte) 10);
  private static LogWriter errorLog =
    LogWriter.getLogWriter("PolicyServiceSession", (byte) 50);

  private ProvisioningSet provisioningSet;
  
  /**
   * Rebuilds the provisioning set, if there is one, and then initialises
   * the parent class.
   *
   * @param inUserSession  UserSession that referenced this ServiceSession
   * @param inPAP          The policy database accessor used to get the
   *                       policy data we exploit
   * @param inRealmInfo    Information about the router of this session
   */
  public void init(UserSession inUserSession, PORetriever inPAP,
                   RouterInfo inRealmInfo)
    throws net.jalnero.smgt.exception.SMCException
  {
    // The set is rebuilt only when one was deserialized and a retriever is given. On failure the
    // set is dropped and the exception propagates before super.init runs.
    if (provisioningSet != null && inPAP != null)
    {
      try
      {
        provisioningSet.rebuild(inPAP,inRealmInfo);
      }
      catch (SMCException inExp)
      {
        provisioningSet = null;
        //could not rebuild the provisioning set
        throw inExp;
      }
    }
    super.init(inUserSession, inPAP, inRealmInfo);
  }
  
  /**
   * Creates a new policy service session with the given name.
   *
   * @param name the name to set the new session's name to
   * @return the ServiceSession
   */
  public ServiceSession newObject(String name)
  {
    return new PolicyServiceSession(name);
  }

  /**
   * Policies are provisioned for this session. Nothing is saved here.
   */
  protected synchronized void activateSession()
    throws RouterException
  {
    // Apply the policies on the router
    getRouterDriver().provisionObjects(this, null);

    if (traceLog.isActive())
      traceLog.println("Applied policies to the router for [" 
                       + theQualifiedSessionName
                       + "] policy service session.");
  }

  protected synchronized SessionAccountingState
    deactivateSession(boolean deactivate)
    throws RouterException
  {
    AccountingData2 obj = new AccountingData2();

    // With deactivate false, the policies stay on the router and an empty AccountingData2 is
    // returned.
    if (deactivate)
    {
      // Remove the provisioned policies
      obj = getRouterDriver().removeProvisionedObjects(getPAP(), provisioningSet, null);
      if (traceLog.isActive())
      {
        String 
          msg = "Removed service session policies from the router for [" 
            + theQualifiedSessionName + "] policy service session, user "
            + theUserSession.getLoginName();
        traceLog.println(msg);
      }
    }
    
    return new SessionAccountingState(obj, true);
  }

  /**
   * If statsUpdate is set, updates the provisioned objects on the router,
   * adds the returned accounting data to the baseline and returns the
   * session's accumulated accounting data.
   *
   * @param statsUpdate boolean true to record accounting, else false
   * @return an AccountingData2 containing the accounting information, or null
   * @exception RouterException if driver raised it
   */
  protected synchronized AccountingData2 modifySession(boolean statsUpdate)
    throws RouterException
  {
    AccountingData2 res = null;

    // With statsUpdate false, the router is not called and null is returned.
    if (statsUpdate)
    {
      RouterAccountingHolder accountingHolder = new RouterAccountingHolder();
      getRouterDriver().updateProvisioningObjects(this, accountingHolder, null);
      res = accountingHolder.accounting;
      if (res != null)
      {
        // The router's figures are added to the baseline. The result is then built from the
        // accumulated counters and the router's creation time, so it holds session totals, not the
        // last delta.
        incrementAccountingBaseline(res);
        resetLastAcct();
        res = new AccountingData2(res.getCreationTime(), 
                                  bytesIn, packetsIn,
                                  bytesOut, packetsOut);
      }
    }

    // Return final policy service session accounting statistics
    return res;
  }

  /**
   * Obtains the raw accounting data from the router.
   */
  protected synchronized AccountingData2 getRawAccountingData()
    throws RouterException
  {
    AccountingData2 res = 
      getRouterDriver().getAccounting(getPAP(), provisioningSet, null);
    
    if (traceLog.isActive())
    {
      traceLog.println("Obtained accounting data from the router for " +
                       "policy service session [ "
                       + theQualifiedSessionName + "], user "
                       + theUserSession.getLoginName() + '.');
    }

    return res;
  }
  
  /**
   * Layout after the superclass fields: an int version, an int length, then that many bytes
   * holding the provisioning set. A version below 1 reads nothing from the block.
   */
  public void readExternal(ObjectInput objectInput)
    throws IOException, ClassNotFoundException
  {
    super.readExternal(objectInput);

    int theVersion = objectInput.readInt();
    byte[] data;
    ObjectInput oos;

    data = new byte[objectInput.readInt()];
    objectInput.readFully(data);
    oos  = new OptimizedObjectInputStream(new ByteArrayInputStream(data));
    if (theVersion >= 1)
    {
      this.provisioningSet = (ProvisioningSet) oos.readObject();
    }

    oos.close();
  }
  
  public void writeExternal(ObjectOutput objectOutput)
    throws IOException
  {
    super.writeExternal(objectOutput);
    
    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    ObjectOutput oos = new OptimizedObjectOutputStream(tmp);

    // A null set is written as null and read back as null.
    oos.writeObject( provisioningSet );
    oos.close();
    objectOutput.writeInt(version);
    objectOutput.writeInt(tmp.size());
    objectOutput.write(tmp.toByteArray());
  }
  public ProvisioningSet getProvisioningSet()
  {
    return  provisioningSet;
  }
  
  public void setProvisioningSet(ProvisioningSet theProvisioningSet)
  {
    this.provisioningSet = theProvisioningSet;
  }
  
  /**
   * Policy service sessions are available to all user sessions except
   * ROUTER user sessions.
   */
  public synchronized boolean isAvailable(UserSession theUserSession)
  {
    // Sessions whose login type is exactly "ROUTER" (case-sensitive) are refused.
    boolean ret = true;
    //we don't want to allow ROUTER user sessions to create policy service sessions
    if (theUserSession.getUcc().getLoginType().equals("ROUTER"))
    {
      if (traceLog.isActive())
      {
        traceLog.println("ROUTER user sessions are not allowed to activate " +
                         "policy service sessions");
      }
      ret = false;
    }
    return ret;
  }

  /**
   * Determine whether the service needs to be restarted
   *
   * @return true if the service needs to be restarted, else false
   */
  public boolean needRestartService()
  {
    boolean res = false;
    
    // A restart is needed if sspType is no longer "Normal" (any case). Otherwise the set is
    // computed again for the current router and compared with the stored one.
    String sssType = (String)getService().getFieldByScopes("sspType", theUserSession.getScopes());
    if (!"Normal".equalsIgnoreCase(sssType))
    {
      if (traceLog.isActive())
      {
        traceLog.println("service session [" + theQualifiedSessionName + "] for user " + 
                         theUserSession.getLoginName() + " needs to be restarted because " + 
                         "the service type has changed.");
      }
      res = true;
    }
    else
    {
      try
      {
        ProvisioningSet anotherProvisioningSet = 
          Main.getPolicyEngine().getProvisioningSet(this,
          getRouterDriver().getRouterInfo(),
          new PolicySimProvisioningContext());
        if (provisioningSet == null ? anotherProvisioningSet != null
                                    : !provisioningSet.equals(anotherProvisioningSet))
        {
          res = true;
        }
      }
      catch(SSG_Exception exp)
      {
        // If the set cannot be computed, a restart is needed.
        errorLog.println("Failed to obtain ProvisioningSet for service " 
                          + theSessionName + ": " + exp);
        // If the Provisioning Set cannot be obtained a restart is needed
        res = true;
      }
      
      if (traceLog.isActive())
      {
        traceLog.println("service "  + getServiceName() + " for user " + 
                         theUserSession.getLoginName() + 
                         " need to be restarted because policy changed ? " + res);
      }
    }
    
    return res;
  }
  
  public String toString()
  {
    StringBuffer res = new StringBuffer(super.toString());
    res.append("\n        version=").append(version);
    res.append("\n        provisioningSet=").append(provisioningSet);
    return res.toString();
  }
  
  /**
   * default constructor
   */
  public PolicyServiceSession()
  {
  }
  
  /**
   * constructor that is used to create the session instance
   *
   * @param name - the name of the new session
   */
  private PolicyServiceSession(String name)
  {
    super(name);
  }
}
