package net.jalnero.smgt.lib.des;

import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxDirType;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapAction;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;
import net.jalnero.smgt.sysman.infr.SystemManagementException;
import net.jalnero.smgt.sysman.infr.SystemManagementUtil;
import net.jalnero.smgt.sysman.mi.DesMIPOA;
import net.jalnero.smgt.sysman.mi.MINotificationImpl;

/**
 * This is the POA for the DES Management information.
 *
 */

public class DESMIData extends DesMIPOA implements MIProxy {
    
    private DESLogger logger;
    private DESState desState;

    private static final int NONE =
        EnumJuniSdxDirType.NONE;

    private static final int PRIMARY =
        EnumJuniSdxDirType.PRIMARY;

    private static final int BACKUP =
        EnumJuniSdxDirType.BACKUP;

    /**
     * register the MI POA to SystemManagement Agent
     */
    public boolean register() {

        try {

            // Returns true whenever the agent answers with a SystemManagementException, even for
            // errors other than code 3. Only other throwables make it return false.
            SystemManagementUtil.register(this);
	    return true;

	} catch (SystemManagementException ex) {
            // errorCode 3: SM agent not connected yet, which is not an error
            if (ex.errorCode != 3) {
		logger.println(DESLogger.ERROR,
			   "Failed to register to System Management: " + ex);
	    } else {
		logger.println(DESLogger.INFO,
			   "DES attempted to connect SM agent when SM agent not currently running or still starting, SM agent will automatically initiate connection to DES later when ready");

	    }
            return true;
	} catch (Throwable t) {
	    logger.println(DESLogger.ERROR,
			   "Failed to register to System Management: " + t);
            return false;
	}

    }
    
    /**
     * unregister the MI POA from SystemManagement Agent
     */
    public void unregister() throws Throwable {

        SystemManagementUtil.unregister(this);

    }

    /**
     * Notification that all directory connections attempts has failed,
     * and DES is now in state awaiting connection.
     */
    public void notifyLostAll() {

	sendNotify(EnumJuniSdxTrapID.DIR_NOT_AVAIL_TRAP,
		   EnumJuniSdxTrapSeverity.CRITICAL,
		   EnumJuniSdxTrapAction.RAISE,
		   "no text",
		   desState.getConnectionId());

    }

    /**
     * Notification that the connection to directory has failed.
     *
     * @param host <code>String</code> representing the hostname of the directory host
     * that was lost.
     * @param port <code>int</code> representing the port of the directory that was lost.
     *
     */
    public void notifyDirLost(String host, int port, boolean type) {

	int t = type ? PRIMARY : BACKUP;

	// info has the form id:host:port:type. For example, id "A", host "h" and port 389 give
	// "A:h:389:" followed by the PRIMARY or BACKUP value.
	sendNotify(EnumJuniSdxTrapID.DIR_CONNECTION_FAILURE_TRAP,
		   EnumJuniSdxTrapSeverity.CRITICAL,
		   EnumJuniSdxTrapAction.RAISE,
		   "no text",
		   desState.getConnectionId()
		   + ':' + host + ':'
		   + port + ':' + t );

    }

    /**
     * Notification that a successfull connection has been made connection to directory.
     *
     * @param host <code>String</code> representing the hostname of the directory host
     * that was connected.
     * @param port <code>int</code> representing the port of the directory that was connected.
     */
    public void notifyDirConnected(String host, int port, boolean type) {

	int t = type ? PRIMARY : BACKUP;

        sendNotify(EnumJuniSdxTrapID.DIR_CONNECTED_TRAP,
		    EnumJuniSdxTrapSeverity.INFORMATION,
		    EnumJuniSdxTrapAction.RAISE,
		    "no text",
		    desState.getConnectionId()
		   + ':' + host + ':'
		   + port + ':' + t );

    }


    /**
     * Failures are logged and never rethrown, so a missing agent does not interrupt DES. Error
     * code 3 is logged only at UDEBUG.
     */
    public void sendNotify(int id,
                           int severity,
                           int action,
                           String text,
                           String info) {

        MINotificationImpl notify = new MINotificationImpl(id,
                                                              severity,
                                                              action,
                                                              text,
                                                              info);
        try {

            SystemManagementUtil.notify(this, notify);

        } catch (SystemManagementException ex) {

            if (ex.errorCode != 3) {
		logger.println(DESLogger.ERROR,
			   "Failed to register to System Management: " + ex);
	    } else {
		logger.println(DESLogger.UDEBUG, 
			   "DES could not send traps to SM agent when SM agent not currently running or still startinig");
	    }
        } catch (Throwable t) {
		logger.println(DESLogger.ERROR,
			   "Could not send trap to System Management: " + t);
	}

    }
    public String getClassName() {
	return "Des";
    }
    
    public int nReads() {

        return desState.getNumReads();

    }

    public int nWrites() {

        return desState.getNumWrites();

    }

    public int nEvents() {

        return desState.getNumSentEvents();

    }

    public int nDroppedEvents() {

        return desState.getNumDroppedEvents();

    }

    public int avgReadTime() {

        return desState.getAvgReadTime();

    }
    
    public int avgWriteTime() {

        return desState.getAvgWriteTime();

    }
    
    public String dirHost() {

        return desState.getDirHost();

    }
    
    public int dirPort() {

        return desState.getDirPort();

    }
    
    public int dirType() {

	// A null type maps to NONE. Otherwise true maps to PRIMARY and false maps to BACKUP.
	Boolean type = desState.getDirType();
        if (type == null) {
            return NONE;
        } else {
	    return type.booleanValue() ? PRIMARY : BACKUP;
        }
	

    }

    public String connectionId() {
	return desState.getConnectionId();
    }

    public int lastPrimaryRestoreTime() {
	
	return desState.getLastPrimaryRestoreTime();

    }

    public int lastDirConnFailureTime() {
	
	return desState.getLastDirConnFailureTime();

    }

    public DESMIData(DESLogger logger,  DESState desState) {

        this.logger = logger;
        this.desState = desState;
    }
}
