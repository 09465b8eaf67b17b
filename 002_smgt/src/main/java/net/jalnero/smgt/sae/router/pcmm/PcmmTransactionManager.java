/*
 * Issues PCMM transaction ids and pairs each request with the PcmmResponse its caller waits on.
 * newTransactionId reserves a random non-zero id in a map shared by all instances, and
 * registerResponse files the waiting response under that id in this instance's map. When a reply
 * arrives, completesTransaction decides from the request and reply commands whether the id is
 * freed. completeTransaction then hands the reply, or a mapped RouterException, to the response
 * and wakes its waiters, while failAll marks every pending response as failed.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.jalnero.smgt.sae.pcmm.enc.PacketCableError;
import net.jalnero.smgt.sae.pcmm.enc.TransactionID;
import net.jalnero.smgt.sae.router.RouterException;

/**
 * Maintains all transaction Ids and their respective PcmmResponse objects.
 */

public class PcmmTransactionManager {
  
  private static Random random = new Random();
  /**
   * Static, so reserved ids are unique across all manager instances; it is guarded by its own
   * monitor, not by the instance lock.
   */
  private static Map transactions = new HashMap();
  /**
   * Maps the transaction id, boxed as a Short, to its response, under this instance's monitor;
   * entries are removed only by completeTransaction.
   */
  private Map responses = new HashMap();
  
  /**
   * Associates the appropriate PcmmResponse object with the request transaction,
   * unless one is already registered for it.
   */
  protected synchronized void registerResponse(TransactionID tid, PcmmResponse response) {

    // A second registration for an id already present is ignored, so the first response keeps it;
    // new Short works as a key because Short equality is by value.
    if (responses.get(new Short(tid.getTransId())) == null) {

      responses.put(new Short(tid.getTransId()), response);
    }
  }
  
  /**
   * For processing the response received from CMTS and notifying the caller
   * to process the response.
   */
  protected void completeTransaction(TransactionID completedTid, Map responseMap) {

    synchronized (this) {
      // The response is removed before the reply is examined, so a second reply with the same id
      // finds nothing and throws IllegalStateException.
      PcmmResponse response = (PcmmResponse) responses.remove(new Short(completedTid.getTransId()));
      if (response == null) {
        throw new IllegalStateException("Failed to find response object to notify RPT");
      }

      if (responseMap.containsKey(PacketCableError.KEY)) {
        PacketCableError pcerror = (PacketCableError) PcmmCopsHandler.findContent(responseMap, PacketCableError.KEY);
        RouterException re = new RouterException("CMTS returned error: " + pcerror.toString());
        // map the CMTS error code to a router error code, depending on the command
        if (6 == completedTid.getCommandType()) {
          // For command 6, codes 2 and 13 map to 2, the long list maps to 1, codes 19 and 24 to 26
          // map to 7, and every other code, 18 and 23 included, maps to 4; for example, code 25
          // gives 7.
          if (pcerror.getCode() == 2 || pcerror.getCode() == 13) {
            re.setErrorCode(2);
          }
          else if (pcerror.getCode() == 1
          		|| pcerror.getCode() == 6 
          		|| pcerror.getCode() == 7 
          		|| pcerror.getCode() == 8 
          		|| pcerror.getCode() == 9 
          		|| pcerror.getCode() == 10 
          		|| pcerror.getCode() == 11 
          		|| pcerror.getCode() == 12 
          		|| pcerror.getCode() == 14 
          		|| pcerror.getCode() == 15 
          		|| pcerror.getCode() == 16 
          		|| pcerror.getCode() == 17
          		|| pcerror.getCode() == 20
          		|| pcerror.getCode() == 21 
          		|| pcerror.getCode() == 22 
          		|| pcerror.getCode() == 127) {
            re.setErrorCode(1);
          }
          else if (pcerror.getCode() == 19
              || pcerror.getCode() == 24
              || pcerror.getCode() == 25
              || pcerror.getCode() == 26) {
            re.setErrorCode(7);
          }
          else if (pcerror.getCode() == 18 || pcerror.getCode() == 23) {
            re.setErrorCode(4);
          }
          else {
            re.setErrorCode(4);
          }
        }
        else if (12 == completedTid.getCommandType() 
            || 9 == completedTid.getCommandType()) {
          // Commands 12 and 9 group the codes differently from command 6: code 1 maps to 7 here,
          // and a code found in no list, such as 3, gets no error code set here.
          if (pcerror.getCode() == 2 || pcerror.getCode() == 13) {
            re.setErrorCode(2);
          }
          else if (pcerror.getCode() == 6 || pcerror.getCode() == 7
                   || pcerror.getCode() == 14 || pcerror.getCode() == 127) {
            re.setErrorCode(1);
          }
          else if (pcerror.getCode() == 18 || pcerror.getCode() == 23) {
            re.setErrorCode(4);
          }
          else if (pcerror.getCode() == 1
              || pcerror.getCode() == 8 
              || pcerror.getCode() == 9 
              || pcerror.getCode() == 10 
              || pcerror.getCode() == 11 
              || pcerror.getCode() == 12 
              || pcerror.getCode() == 15 
              || pcerror.getCode() == 16 
              || pcerror.getCode() == 17 
              || pcerror.getCode() == 19
              || pcerror.getCode() == 20
              || pcerror.getCode() == 21 
              || pcerror.getCode() == 22 
              || pcerror.getCode() == 24
              || pcerror.getCode() == 25
              || pcerror.getCode() == 26) {
                re.setErrorCode(7);
          }
        }
        else if (16 == completedTid.getCommandType()) {
          if (pcerror.getCode() == 19) {
            re.setErrorCode(1);
          }
          else {
            re.setErrorCode(7);
          }
        }
        else if (19 == completedTid.getCommandType()) {
          // For command 19 these codes count as a normal reply: the map is stored, no result is
          // set, and the method returns once the response is complete.
          if (pcerror.getCode() == 6 || pcerror.getCode() == 7
              || pcerror.getCode() == 127) {
                // these errors are passed on as a normal response
                response.setResponseMap(responseMap);
                response.complete();
                return;
          }
          re.setErrorCode(7);
        }
        else if (22 == completedTid.getCommandType()) {
          // For command 22 the listed codes complete the response as a normal reply; any other
          // code reaches setResult with no error code set.
          if (pcerror.getCode() == 1
               || pcerror.getCode() == 6
               || pcerror.getCode() == 7
               || pcerror.getCode() == 13
               || pcerror.getCode() == 14
               || pcerror.getCode() == 17
               || pcerror.getCode() == 18
               || pcerror.getCode() == 23
               || pcerror.getCode() == 24
               || pcerror.getCode() == 25
               || pcerror.getCode() == 26
               || pcerror.getCode() == 127) {

            response.setResponseMap(responseMap);
            response.complete();
            return;
          }
        }
        response.setResult(re);
      }
      else {
        response.setResponseMap(responseMap);
      }
      response.complete();
    }
  }
  
  /**
   * Generates a new, non-zero transaction ID for the command and remembers it
   * @return the newly created TID
   */
  TransactionID newTransactionId(short command) {

    Short next;

    synchronized (transactions) {
      do {
        // The cast keeps the low 16 bits, so ids span -32768 to 32767; a zero or still-reserved id
        // is drawn again.
        next = new Short((short) random.nextInt());
      } while (transactions.containsKey(next) || (next.shortValue() == 0));

      TransactionID tid = new TransactionID(next.shortValue(), command);
      transactions.put(next, tid);
      return tid;
    }
  }
  
  /**
   * Returns true if associated request is completed else returns false
   * @param tid
   * @return boolean value
   */
  boolean completesTransaction(TransactionID tid) {

    if (tid == null) {
      return false;
    }

    // Only the replies 5, 6 or 16 to 4, 11, 12 or 16 to 10, 8, 9 or 16 to 7, 18 or 19 to 17, and
    // 22 to 20 complete a request and free its id. Any other pair, or an unknown id, returns false
    // and leaves the id reserved.
    synchronized (transactions) {
      // The id alone finds the stored request, and the stored command is matched against the
      // reply's command; for example, stored 7 with reply 9 frees the id and returns true.
      if (transactions.containsKey(new Short(tid.getTransId()))) {
        Short key = new Short(tid.getTransId());
        TransactionID thisTid = (TransactionID) transactions.get(key);
        boolean complete = false;
        if ((thisTid.getCommandType() == 4) 
            && ((tid.getCommandType() == 5) 
                || (tid.getCommandType() == 6)
                || (tid.getCommandType() == 16))) {
          complete = true;
        }
        else if ((thisTid.getCommandType() == 10) 
            && ((tid.getCommandType() == 11) 
                || (tid.getCommandType() == 12)
                || (tid.getCommandType() == 16))) {
          complete = true;
        }
        else if ((thisTid.getCommandType() == 7) 
            && ((tid.getCommandType() == 8) 
                || (tid.getCommandType() == 9)
                || (tid.getCommandType() == 16))) {
          complete = true;
        }
        else if ((thisTid.getCommandType() == 17) 
            && ((tid.getCommandType() == 18) 
                || (tid.getCommandType() == 19))) {
          complete = true;
        }
        else if ((thisTid.getCommandType() == 20) 
            && (tid.getCommandType() == 22)) {
          complete = true;
        }
        if (complete) {
          transactions.remove(key);
        }
        return complete;
      }
    }
    return false;
  }
  
  /**
   * Sets an error on all pending responses and wakes up their waiters.
   */
  void failAll() {

    synchronized (this) {
      Set theEntries = responses.entrySet();
      for (Iterator iterator = theEntries.iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        PcmmResponse rpt = (PcmmResponse) entry.getValue();
        // Replaces any result already set with a RouterException carrying an empty message and
        // code 1; the entries stay in the map.
        rpt.setResult(new RouterException("", 1));
        // notifyAll needs the response's monitor, which is taken inside this manager's lock.
        synchronized (rpt) {

          rpt.notifyAll();
        }
      }
    }
  }

  protected PcmmTransactionManager() {

  }
}
