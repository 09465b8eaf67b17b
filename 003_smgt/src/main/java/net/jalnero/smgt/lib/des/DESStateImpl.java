package net.jalnero.smgt.lib.des;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

/**
 * Holds directory-connection status and read/write statistics for one connection manager. Times
 * are reported as elapsed seconds, and host and id as "N/A" when unset, so DESStateXML can write
 * them as they are.
 */
public class DESStateImpl
    implements DESState
{
    // This class keeps the DES status, 
    // for DESStateXML conversion also.
    // Whenever connection pool has status change of
    // dir type or connection lost, MIProxy will be notified
    // Get queue status (queue length)from EventQueue
    // others are directly from this class' members
    
    //this is weak reference to connection manager
    private WeakReference wr;
    private MIProxy miData;
    private DESLogger logger;
    
    // current directory host name
    private String dirHost;
    private int dirPort;
    // true if current connection is primary
    private Boolean dirType;
    // last primary directory restore time
    private long lastPrimaryRestoreTime;
    // last directory connection failure time
    private long lastDirConnFailureTime;
    // this connection manager's name
    private String connectionId;
    
    // object used to lock the dirHost and dirPort and dirType 
    // for they are updated from different thread.
    private Object connectionLock;
    
    //The fields for calulating reading times and oprations
    //Updated from delivery thread
    private long accReadTime;
    private int nReads;
    private Object readLock;
    
    //The fields for calulating writing times and oprations
    private long accWriteTime;
    private int nWrites;
    private Object writeLock;
    
    // Num of sent events
    private int nEvents;

    // Num of dropped events, not used here:
    // handled by event queue
    private int nEventDropped;
    

    // constructor
    public DESStateImpl(DESLogger logger, ConnectionManager connectionManager)
    {
    	// Runs before the arguments are stored, so the lock objects exist before any method can
    	// use them.
    	initFields();
    	
    	this.logger = logger;
        
        //this weak reference is only for get event queue status
        //from event queue
        wr = new WeakReference(connectionManager);
    }
    
    private final void initFields()
    {
    	dirHost = null;
        dirPort = 0;
        dirType = null;
        lastPrimaryRestoreTime = 0;
        lastDirConnFailureTime = 0;
        connectionId = null;
        
    	accReadTime = 0;
    	nReads = 0;
        
    	accWriteTime = 0;
    	nWrites = 0;
        
        nEvents = 0;
        
        miData = null;
        connectionLock = new Object();
        readLock = new Object();
        writeLock = new Object();
    }

    public void setId(String s)
    {
        this.connectionId = s;
    }
    
    public String getConnectionId()
    {
        // A null id is reported as "N/A", so this getter never returns null.
        if (connectionId == null)
        {
            return "N/A";
        }
        else
        {
            return connectionId;
        }
    }
    
    public String getDirHost()
    {
        if (dirHost == null)
        {
            return "N/A";
        }
        else
        {
            return dirHost;
        }
    }
    
    public int getDirPort()
    {
    	//seems that this is is a cached value rather than real time
        return dirPort;
    }
    
    public Boolean getDirType()
    {
        return dirType;
    }
    
    
    /**
     * Returns null before the first dirConnected and again after dirLost clears dirType.
     * DESStateXML then omits dir-type-str.
     */
    public String getDirTypeStr()
    {
        if (dirType == null)
        {
            return null;
        }
        
        if (dirType.booleanValue())
        {
            return "primary";
        }
        else
        {
            return "backup";
        }
    }
    
    
    /**
     * Returns seconds since the last failure, not a timestamp, and 0 when none has been recorded.
     * Example: a failure at 10,000 ms and now at 75,500 ms gives 65, with the fraction truncated.
     */
    public int getLastDirConnFailureTime()
    {// XXX should DESMIData be reporting this??
        if (lastDirConnFailureTime == 0)
        {
            return 0;
        }
        else
        {
            long now = System.currentTimeMillis();
            long seconds = (now - lastDirConnFailureTime) / 1000;
            return (int) seconds;
        }
    }
    
    
    /**
     * Same elapsed-seconds rule as above, applied to the last primary connection.
     */
    public int getLastPrimaryRestoreTime()
    {// XXX should DESMIData be reporting this??
        if (lastPrimaryRestoreTime == 0)
        {
            return 0;
        }
        else
        {
            long now = System.currentTimeMillis();
            long seconds = (now - lastPrimaryRestoreTime) / 1000;
            return (int) seconds;
        }
    }    
   
    // following three functions is updated and read from different thread
    
    
    // get how many reads since startup
    public int getNumReads()
    {
        return nReads;
    }
    
    // get average read time in milli second
    public int getAvgReadTime()
    {
        // Sum and count are read under the lock that newReadOperation uses, so the average never
        // mixes a new sum with an old count. Example: 250 ms over 4 reads gives 62 by integer
        // division.
        synchronized(readLock)
        {
            if (nReads == 0)
            {
                return 0;
            }
            else
            {
                return (int)(accReadTime/nReads);
            }
        }
    }
    
    // update after each read operation
    public void newReadOperation(long operationTime)
    {
        synchronized(readLock)
        {
            accReadTime += operationTime;
            nReads++;
        }
    }
    

	public int getNumWrites()
    {
        return nWrites;
    }
	
    public int getAvgWriteTime()
    {
        synchronized(writeLock)
        {
            if (nWrites == 0)
            {//Avoid Divide by zero.
                return 0;
            }
            else
            {
                return (int)(accWriteTime/nWrites);
            }
        }
    }

    /**
     * Add, delete and modify operations all feed this one sum and count, so the average covers
     * every kind of write together.
     */
    private final void newWriteOperation(long operationTime)
    {
        synchronized(writeLock)
        {
            accWriteTime += operationTime;
            nWrites++;
        }
    }
    
    // each write operation is accounted through newWriteOperation
	public void newAddOperation(long operationTime)
	{
	    newWriteOperation(operationTime);
	}
	
	public void newDeleteOperation(long operationTime)
	{
	    newWriteOperation(operationTime);
	}
	
	public void newModifyOperation(long operationTime)
	{
	    newWriteOperation(operationTime);
	}

	
	// updated from delivery thread, no synchronized keyword
	public int getNumSentEvents()
	{
	    return nEvents;
	}
	
	public void eventSent(int c)
	{
		nEvents += c;
	}

    // make it synchronized, this is not update frequently, it is OK
    // to make it different from other statistics
    public void dirConnected(String dirUrl, boolean primary) // XXX Remove this UGLY primary parameter
    {// One of the directories is available.
    	//recacl the dir url, update the dir host,port,primary
        synchronized(connectionLock)
        {
        	// A malformed URL leaves dirHost and dirPort at their previous values. dirType and the
        	// notification still go ahead.
        	try
        	{
        		LdapUrl dirLdapUrl = new LdapUrl(dirUrl);
        		this.dirHost = dirLdapUrl.getHost();
        		this.dirPort = dirLdapUrl.getPort();
        	}
        	catch(MalformedURLException ue)
        	{ // UGLY
        		// will never get here
        	}
        	dirType = new Boolean(primary);
        	// Only a primary connection stamps the restore time. A backup connection keeps the
        	// earlier value.
        	if (primary)
        	{ // we automatically try to restore the primary
        	  // so record this fact too
        		lastPrimaryRestoreTime = System.currentTimeMillis();
        	} // otherwise, keep earlier information
        	// miData stays null until setMIProxy is called. Until then changes are recorded here
        	// but not reported.
        	if (miData != null)
        	{
        		miData.notifyDirConnected(dirHost, dirPort, primary);
        	}
        }
    }
    
    // make it synchronized, this is not update frequently, it is OK
    // to make it different from other statistics
    public void dirLost(String dirUrl, boolean primary)
    {//One of the directories is lost.
        synchronized(connectionLock)
        {
        	LdapUrl lu = null;
        	try
        	{
        		lu = new LdapUrl(dirUrl);
        	} catch (Exception e)
        	{
        		logger.println(DESLogger.ERROR, "dirLost::Failed to parse URL");
        	}
        	// Host and port come from the lost URL, not from the cached fields, so the
        	// notification names the directory that failed.
        	String h = lu.getHost();
        	int    p = lu.getPort();
        	
        	dirType = new Boolean(primary);
        	lastDirConnFailureTime = System.currentTimeMillis();
            // The proxy is notified first, then the cached fields are cleared. Afterwards readers
            // see "N/A", 0 and null until the next dirConnected.
            if (miData != null)
            {
                miData.notifyDirLost(h, p, primary);
            }
            // and the last thing
            dirHost = null;
            dirPort = 0;
            dirType = null;
        }
    }
    
    /**
     * Only forwards to the proxy. The cached connection fields are left as they are.
     */
    public void lostAll() 
    {
        if (miData != null)
        {
            miData.notifyLostAll();
        } 
    }
	
    public void setMIProxy(MIProxy p)
    {
        miData = p;
    }
    
    
    // below are items from event queue
    public int getNumDroppedEvents()
    {
        // dropped events are counted by the event queue
    	EventQueue q = ((ConnectionManager)(wr.get())).getEventQueue();
    	// When the manager has no event queue, both queue figures read as 0.
    	if(q != null)
    	{
    		return (int)(q.getNumDroppedEvents());
    	}
    	else
    	{
    		return 0;
    	}
    }
    
    public int getEventQueueLength()
    {
    	EventQueue q = ((ConnectionManager)(wr.get())).getEventQueue();
    	if(q != null)
    	{
    		return q.getLength();
    	}
    	else
    	{
    		return 0;
    	}
    }
}
