package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.jalnero.smgt.lib.logging.LogWriter;

/** This class maintains information about the sessions held in the session
* store's files.  This data, consisting of <code>DiskRef</code>
* objects, is indexed in turn by the session key to which each table entry
* refers.<p>
*
* Additional space is used to hold the store ops of all live sessions, which
* are handed over when building a sync request for a remote store.
*
*/
class LiveSessionStore {
 /**
  * Initial capacity for both the disk ref map and the live store op map.
  */
 private static final int 
   INITIAL_CAPACITY = 49999;

 private LogWriter
   errorLog,
   warnLog,
   debugLog;
 
 // **** State

 private Map // <Long, DiskRef>
   diskRefs; 

 private long
   totalSize,
   maxTimestamp;
      
 private Map // <Long, StoreOp>
   // Live store ops by session key.  Entries are dropped as their sessions'
   // disk refs are removed.  If null, disables loading of live stores.
   liveStoreOps; 

 // **** incremental updates

 void applyStoreOps(int fileNumber, long filePosition, List stores) {
   // Consumes the caller's list: each op is removed from it, so the list is empty on return.
   while (stores.size() > 0) {
     StoreOp store = (StoreOp)stores.remove(0);
     // types 1 and 2 drop the session's disk ref, type 0 stores it
     if (store.getType() == StoreOp.TYPE_PUT_REF ||
         store.getType() == StoreOp.TYPE_REMOVE)
       removeDiskRef(store);
     else if (store.getType() == StoreOp.TYPE_PUT) 
       this.addDiskRef(fileNumber, filePosition, store);
     // The position advances for every op, whatever its type, so each op's position is where it
     // lies in the file. Example: ops of size 40 then 60 from position 1000 sit at 1000 and 1040.
     filePosition += store.getSize();
   }
 }


 void addDiskRef(int fileNumber, long filePosition, StoreOp store) {
   DiskRef prevRef;
   DiskRef newRef = new DiskRef(fileNumber, filePosition, store);
   // A second store for the same session key replaces the ref. The total then swaps sizes, e.g. a
   // 121-byte record replaced by a 71-byte one lowers it by 50.
   prevRef = (DiskRef)diskRefs.put(store.getSessionKey(), newRef);
   totalSize += newRef.getRecordSize();
   if (prevRef != null) totalSize -= prevRef.getRecordSize();
   maxTimestamp = Math.max(maxTimestamp, store.getCreationTime());
   if (liveStoreOps != null) liveStoreOps.put(store.getSessionKey(), store);
 }


 void removeDiskRef(StoreOp storeOp) {
   Long sessionKey = storeOp.getSessionKey();
   DiskRef prevRef = (DiskRef)diskRefs.remove(sessionKey);
   // Removing a key with no ref changes nothing: not the total, the max timestamp or the live ops.
   if (prevRef == null) return;
   totalSize -= prevRef.getRecordSize();
   // Type 2 removals leave the max timestamp unchanged; type 1 removals can raise it.
   if (storeOp.getType() != 2)
     maxTimestamp = Math.max(maxTimestamp, storeOp.getCreationTime());
   if (liveStoreOps != null) liveStoreOps.remove(sessionKey);
 }
 
 
 // **** reverse re-sync

 /**
 * Hands over the map of live store ops, with each value replaced by its
 * session data, and stops any further collection of live store ops.
 *
 */
 Map takeLiveStoreOps() {
   if (debugLog.isActive()) 
     debugLog.println("Removing live data from session store memory.");
   // Expects live ops still to be collected, i.e. no earlier take or discard. The map handed out
   // is this same map, and collection stops from here on.
   Map out = liveStoreOps;
   liveStoreOps = null;
   Iterator i = out.entrySet().iterator();
   while (i.hasNext()) {
     Map.Entry entry = (Map.Entry)i.next();
     // The value is overwritten in place, so the returned map holds session data rather than store
     // ops.
     entry.setValue(((StoreOp)entry.getValue()).getSessionData());
   }
   return out;
 }

 void discardLiveData() {
   if (debugLog.isActive()) 
     debugLog.println("Discarding live data from session store memory (i.e. PUT "+
                      "StoreOps loaded during local sync).");
   liveStoreOps = null;
 }

 // **** file-partitioned map view.  used for re-syncing

 /**
 * Returns an Iterator over the values of a {@link TreeMap} containing the 
 * elements of a partition of the diskRefs <code>Map</code>.  The sub-map
 * represents the set of session store data held on the disk of a 
 * particular file number, as ordered by file position.
 *
 */ 
 Iterator iteratorForFile(int fileNumber) {
   long startTime = System.currentTimeMillis();
   // Keyed by ref and ordered by file position, so two refs at the same position in a file count
   // as one key.
   SortedMap s = new TreeMap(// <DiskRef, Long>
                             new Comparator() {
                               public final int compare(Object o1, Object o2) {
                                 return ((DiskRef)o1).getFilePosition() - 
                                   ((DiskRef)o2).getFilePosition();
                               }
                             });
   Iterator i = diskRefs.entrySet().iterator();
   while (i.hasNext()) {
     Map.Entry entry = (Map.Entry)i.next();
     DiskRef diskRef = (DiskRef)entry.getValue();
     if (diskRef.getFileNumber() == fileNumber)
       s.put(diskRef, (Long)entry.getKey());
   }
   // The values are session keys, so the iterator yields Longs in file-position order, not
   // DiskRefs.
   Collection c = s.values();
   Iterator out = c.iterator();
   SyncStatistics.recordSnapshot(startTime, c.size());
   return out;
 }


 DiskRef getDiskRef(Long sessionKey) {
   return (DiskRef)diskRefs.get(sessionKey);
 }


 // **** non-index data

 long getTotalSize() {
   return totalSize;
 }


 long getMaxTimestamp() {
   return maxTimestamp;
 }
 

 // **** data to send to remote store (sync protocol)

 /**
 * Returns a <code>ByteBuffer</code> with the sequence of Long session keys
 * of all disk refs, flipped and ready to be read.
 * 
 */
 ByteBuffer getSessionKeysBuffer() {
   // Eight bytes per Long key, e.g. 1000 refs take 8000 bytes.
   ByteBuffer out = ByteBuffer.allocate(8 * diskRefs.size());
   Iterator i = diskRefs.keySet().iterator();
   while(i.hasNext()) out.putLong(((Long)i.next()).longValue());
   // Flip sets the limit to the bytes written and the position to 0.
   return out.flip();
 }


 /**
 * Returns a <code>StoreUpdate</code> built from the slave's session keys
 * that are missing here, the disk refs the slave needs, the given files and
 * the live store ops.
 *
 */
 StoreUpdate buildSyncRequest(long slaveMaxTimestamp, 
                                           Set slaveKeys,
                                           SessionFiles liveFiles) {
   // The live op map is passed as is, and is null after a take or discard.
   return new StoreUpdate(missingKeys(slaveKeys), 
                                        refsToSync(slaveMaxTimestamp, slaveKeys), 
                                        liveFiles, 
                                        liveStoreOps);
 }


 private final Set missingKeys(Set slaveKeys) {
   // A TreeSet, so the missing keys come out in ascending order.
   Set keys = new TreeSet();
   Iterator i = slaveKeys.iterator();
   while (i.hasNext()) {
     Long sessionKey = (Long)i.next();
     if (! diskRefs.containsKey(sessionKey)) keys.add(sessionKey);
   }
   return keys;
 }


 private final SortedSet refsToSync(long slaveMaxTimestamp, 
                                    Set slaveKeys) {
   // Ordered oldest first.
   SortedSet out = new TreeSet(
                               new Comparator() { public final int compare(Object o1, Object o2) {
                                 DiskRef a = ((DiskRef)o1);
                                 DiskRef b = ((DiskRef)o2);
                                 // never 0, so refs with equal timestamps are all kept
                                 return (a.getTimestamp() - b.getTimestamp())<0L ? -1 : 1; 
                               }});
   Iterator i = diskRefs.entrySet().iterator();
   while (i.hasNext()) {
     Map.Entry e = (Map.Entry)i.next();
     Long sessionKey = (Long)e.getKey();
     DiskRef diskRef = (DiskRef)e.getValue();
     // A ref is sent if the slave lacks its key, or if its timestamp is at or after the slave's
     // max. Refs stamped exactly at the slave's max are therefore sent again.
     if (! slaveKeys.contains(sessionKey) || 
         diskRef.getTimestamp() >= slaveMaxTimestamp) 
       out.add(diskRef);
   }
   return out;
 }


 // **** misc

 public String toString() {
   return new StringBuffer("{num DiskRefs = ")
     .append(diskRefs.size())
     .append(", num live sessions = ")
     .append(liveStoreOps==null ? 0 : liveStoreOps.size())
     .append("diskRefs=")
     .append(diskRefs)
     .append(", liveStoreOps=")
     .append(liveStoreOps)
     .append('}')
     .toString();
 }


 /**
 * Sets this object to its initial state.
 *
 */
 private final void initState() { 
   // Both maps start presized, and live op collection is on until taken or discarded.
   diskRefs = new HashMap(INITIAL_CAPACITY);
   totalSize = 0;
   maxTimestamp = 0L;
   liveStoreOps = new HashMap(INITIAL_CAPACITY);
 }


 LiveSessionStore(String routerKey) {
   initState();
   this.errorLog = LogWriter.getLogWriter("LiveSessions/"+routerKey, (byte) 50);
   this.warnLog = LogWriter.getLogWriter("LiveSessions/"+routerKey, (byte) 20);
   this.debugLog = LogWriter.getLogWriter("LiveSessions/"+routerKey, (byte) 10); 
 }

}
