package net.jalnero.smgt.sae.router.pcmm;

import java.util.Map;

import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.GateState;
import net.jalnero.smgt.sae.pcmm.enc.GateTimeInfo;
import net.jalnero.smgt.sae.pcmm.enc.GateUsageInfo;
import net.jalnero.smgt.sae.pcmm.enc.MsgReceiptKey;
import net.jalnero.smgt.sae.pcmm.enc.PacketCableError;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.pcmm.enc.TransactionID;
import net.jalnero.smgt.sae.router.RouterException;

/**
 * Holds the outcome of a PCMM request: the error, if any, and the map of
 * the received response objects.
 */
public class PcmmResponse {

  /**
   * Null means no error was reported.
   */
  private RouterException result;
  
  private TransactionID transactionId;  
  private Map responseMap;
  
  private boolean notified;

  /**
   * returns the error of the request, if any
   */
  public RouterException getResult() {

    return result;
  }

  /**
   * Call this prior to complete if there was an error or any other condition
   * while processing
   * 
   * @param result
   */
  public void setResult(RouterException result) {
    // Must be set before complete so that woken waiters see the error.
    this.result = result;
  }

  /**
   * notifyAll runs before notified is set, but both happen inside the monitor. A woken waiter
   * cannot proceed until complete returns, and by then notified is true.
   */
  public synchronized void complete() {

    notifyAll();
    this.notified = true;

  }

  /**
   * Returns true if PcmmResponse is complete
   */
  public boolean isNotified() {
 
    return notified;
  }

  /**
   * Returns true if response is timedout
   */
  public boolean isTimedOut() {

    // Just the negation of notified, so it reports true from construction until complete, however
    // little time has passed.
    return !notified;
  }

  public void setResponseMap(Map responseMap) {

    this.responseMap = responseMap;
  }

  public Map getResponseMap() {

    return responseMap;
  }

  /**
   * Helpers for getting data out of the response map.
   */
  
  public ApplicationManagerID getApplicationManagerId() {

    // Each helper looks up one object by its KEY. On the error path the map is never set, so it is
    // still null here.
    return (ApplicationManagerID) PcmmCopsHandler.findContent(responseMap, ApplicationManagerID.KEY);
  }
  
  public SubscriberID getSubscriberId() {

    return (SubscriberID) PcmmCopsHandler.findContent(responseMap, SubscriberID.KEY);
  }
  
  public GateID getGateId() {

    return (GateID) PcmmCopsHandler.findContent(responseMap, GateID.KEY);
  }
  
  public GateState getGateState() {

    return (GateState) PcmmCopsHandler.findContent(responseMap, GateState.KEY);
  } 

  public GateTimeInfo getGateTimeInfo() {
    
    return (GateTimeInfo) PcmmCopsHandler.findContent(responseMap, GateTimeInfo.KEY);
  }
  
  public GateUsageInfo getGateUsageInfo() {

    return (GateUsageInfo) PcmmCopsHandler.findContent(responseMap, GateUsageInfo.KEY);
  } 

  public MsgReceiptKey getMsgReceiptKey() {

    return (MsgReceiptKey) PcmmCopsHandler.findContent(responseMap, MsgReceiptKey.KEY);
  }

  public PacketCableError getError() {

    return (PacketCableError) PcmmCopsHandler.findContent(responseMap, PacketCableError.KEY);
  }

  public TransactionID getTransactionId() {

    return (TransactionID) PcmmCopsHandler.findContent(responseMap, TransactionID.KEY);
  }

  public String toString() {

    return new String("DEC Response: " +
            "GateID = " + getGateId() +
            "SubscriberID = " + getSubscriberId() +
            "AMID = " + getApplicationManagerId() +
            "timedout = " + isTimedOut() +
            "Error = " + getResult()
            );
  }  
  
  private void init() {

    // A new response reports timed out until complete is called.
    this.notified = false;
  }

  public PcmmResponse() {

    init();
  }

}
