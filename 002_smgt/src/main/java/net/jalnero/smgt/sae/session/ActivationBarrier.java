package net.jalnero.smgt.sae.session;

import java.util.Iterator;
import java.util.Set;

/**
 * Allows to synchronously await the activation jobs started for a set
 * of ServiceRequests.
 *
 * Should be created with Set of ServiceRequests as a constructor parameter.
 * Notified about sub-jobs finished through countDown(). Simply waits for the jobs to finish their work through awaitAll().
 */
public class ActivationBarrier {

  //Members  
  private int pendingCount;
  
  //Job callback 
  
  synchronized void countDown() {
    // Called once by each ActivationJob when it finishes.
    pendingCount--;
    if (pendingCount == 0) {
      notify();
    }
  }
  
  public synchronized void awaitAll() {
    while ( pendingCount != 0 ) {
      // Interrupts are ignored; the wait only ends when the count reaches zero.
      try { wait(); } catch (InterruptedException ex) {}
    }
  }
  

  //Constructor  
  
  private final void initFields() {
    pendingCount = 0;    
  }
  
  public ActivationBarrier(Set sri) {
    initFields();
    if ((sri != null) && !sri.isEmpty()) {
      
      int size = sri.size();
        
      // The count is set before any job starts, so an early countDown cannot reach zero too soon.
      pendingCount = size;

      Iterator it = sri.iterator();
      while (it.hasNext()) {
        ServiceRequest serviceReq = (ServiceRequest) it.next();
        ActivationJob j = new ActivationJob(serviceReq, this);
        j.scheduleNext();
      }

    }
  }

}
