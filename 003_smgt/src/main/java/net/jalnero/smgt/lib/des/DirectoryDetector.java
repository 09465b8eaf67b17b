package net.jalnero.smgt.lib.des;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.CommunicationException;
import javax.naming.InterruptedNamingException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;

/**
 * Timer task that probes each listed directory until one accepts a connection. It then has the
 * manager connect its pool to that directory and cancels its timer.
 */
public class DirectoryDetector extends TimerTask
{
    private WeakReference wr;
    
    private Timer myTimer;
    
    // The list of directtory provider.
    // If a directory gets into error three times,
    // it will be removed from the list.  When the list becomes empty,
    // we will cancel the timer.
    private List providerList;
    
    /**
     * Number of directories still being probed. When it reaches 0 this task cancels itself.
     */
    private int providerCount;
    
    // counting the errors
    private int[] errorCountList;

    // when error count of a directory get to this number,
    // we will no longer try to connect to it.
    private static final int MAX_ERROR = 3;
    
    public void run()
    {
        ConnectionManager connectionManager = (ConnectionManager)wr.get();
        
        if (connectionManager == null)
        {
            myTimer.cancel();
            return;
        }
        
        Hashtable environment = connectionManager.getEnvironment();
        
        DESLogger logger = connectionManager.getLogger();
        
        // Dropped directories are set to null rather than removed, so each index stays aligned
        // with errorCountList.
        for (int i = 0; i < providerList.size(); ++i)
        {
            // Checked before each probe, so a closing manager stops the scan between directories.
            if (connectionManager.closing())
            {
                return;
            }
            
            // if this directory's record got removed
            // it is not suppose to connect back anymore.
            if (providerList.get(i) == null)
            {
                continue;
            }
            
            try
            {
                DirContext conn = null;
                try
                {
                    // create a dir context. if successful, close it.
                    conn = ConnectionManager.connect(environment,
                                        (String)providerList.get(i));
                    // The probe connection is closed at once; only whether it could be opened
                    // matters.
                    conn.close();
                    errorCountList[i] = 0;
                } // CommunicationException will be thrown if connect to non-existing
                  // directory
                  // ServiceUnavailableException will be thrown if the directory is
                  // in the list of best failover, and is skipped due to recent
                  // failure
                  // InterruptedNamingException will be thrown if the timer was cancelled
                  // then run is still going on then connecting this directory.
                catch (CommunicationException e)
                {
                    // These three NamingException subclasses must be caught here, before the outer
                    // handler. They reset the count instead of raising it, so they never cause a
                    // directory to be dropped.
                    errorCountList[i] = 0;
                    continue;
                }
                catch (ServiceUnavailableException e2)
                {
                    errorCountList[i] = 0;
                    continue;
                }
                catch (InterruptedNamingException e3)
                {
                    errorCountList[i] = 0;
                    continue;
                }

                if (logger.isActive(DESLogger.INFO))
                {
                    logger.println(DESLogger.INFO, 
                                   "Directory connection detector found connection to "
                                   + providerList.get(i));
                }
                // connection is OK. Make the pool connect to this directory.
                
                // here we will re-activate this directory we try to connect, instead of the
                // ddm newly detected.
                // Thus index of connection pool and providerList are not aligned.
                
                int connectionIndex = 0;
                String url = (String)providerList.get(i);
                // Finds the same directory in the manager's own list by case-insensitive URL
                // match, because the two lists are not indexed alike.
                for (; connectionIndex < connectionManager.getProviderList()
                    .size(); ++connectionIndex)
                {
                    if (url.equalsIgnoreCase((String) connectionManager
                        .getProviderList().get(connectionIndex)))
                    {
                        break;
                    }
                }
                // here we assume that providerList length is same as the connectionPool's.
                connectionManager.connectPool(connectionIndex);
                
                // Cancels the whole timer, so the scan ends at the first reachable directory.
                myTimer.cancel();
                return;
            }
            catch (NamingException e2)
            {
                if (logger.isActive(DESLogger.ERROR))
                {
                    logger
                        .println(DESLogger.ERROR,
                            "Exception thrown from directoryDetector "
                                + e2.toString(true));
                }
                // Three counted errors in a row drop a directory for good. A successful probe or
                // one of the resetting exceptions starts the count again from 0.
                ++errorCountList[i];
                
                if (errorCountList[i] >= MAX_ERROR)
                {
                    logger.println(DESLogger.ERROR,
                        "Because of exceptions, stop trying to connect directory "
                            + (String)providerList.get(i));
                    providerList.set(i, null);
                    
                    --providerCount;
                    
                    // If all directory has got removal their records, no need to
                    // keep the timer running.
                    if (providerCount == 0)
                    {
                        // Cancels only this task. myTimer itself is left running.
                        this.cancel();
                    }
                }
            }
        }
    }

    public DirectoryDetector(ConnectionManager connectionManager, List providerList, Timer myTimer)
    {
        this.wr = new WeakReference(connectionManager);
        this.providerList = providerList;
        // errorCountList is sized once from the initial list, so providerList must not grow
        // afterwards.
        this.providerCount = this.providerList.size();
        this.errorCountList = new int[providerCount];
        this.myTimer = myTimer;
    }

}
