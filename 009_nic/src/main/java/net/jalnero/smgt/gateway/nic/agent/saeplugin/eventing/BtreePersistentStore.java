package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jdbm.btree.BTree;
import jdbm.helper.StringComparator;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

/**
 * A Btree-based implementation of the PersistentStore class.
 * This implementation relies on JDBM and its B-Tree implementation in
 * order to provide relatively efficient key-based searches.
 */
final class BtreePersistentStore
    extends PersistentStore
{
    /** A string constant used as a key within the tree. */
    private static String DUMMY_KEY = "-1";

    /** JDBM index trees. */
    private BTree[] dbTrees; 

    /** {@inheritDoc} */
    protected final void addQueueItem
        (byte aQueueID, Event aEv, int aPos) throws IOException
    {
        // Queue trees are keyed by event ID and inserted with replace set to true. An event with
        // an ID already present overwrites that entry, together with its stored position.
        dbTrees[aQueueID].insert
            (aEv.getEventID(),
             new QueueElement(aEv, aPos),
             true);
    }

    /** {@inheritDoc} */
    protected final void removeQueueItem(byte aQueueID, String aEvID)
        throws IOException
    {
        // JDBM throws IllegalArgumentException for a missing key. An ID that is absent counts as
        // already removed.
        try {
            dbTrees[aQueueID].remove(aEvID);
        }
        catch (IllegalArgumentException ignored) {
            // Ignore
        }
    }

    /** {@inheritDoc} */
    protected final void getQueueItems
        (byte aQueueID, TreeSet temp) throws IOException
    {
        // One Tuple is reused for every getNext. The result order comes from the TreeSet's own
        // ordering, not from the tree's key order.
        Tuple tuple = new Tuple();
        TupleBrowser browser = dbTrees[aQueueID].browse();
        while (browser.getNext(tuple)) {
            try {
                QueueElement el = (QueueElement)tuple.getValue();
                // Add the event to the list
                temp.add(el);
            }
            catch (ClassCastException e) {
                // Could be our dummy entry
                if (!DUMMY_KEY.equals(tuple.getKey())) {
                    // The dummy entry's value is a String, so only the DUMMY_KEY entry may fail
                    // the cast. Any other non-QueueElement value is rethrown.
                    throw e;
                }
            }
        }
    }

    /** {@inheritDoc} */
    final void close() throws IOException
    {
        // Any later call that touches the trees fails with NullPointerException.
        super.close();
        // Help GC
        dbTrees = null;
    }

    /** {@inheritDoc} */
    protected final Subscriber addSubscriberItem
        (String aSubDBName, Subscriber aSubscriber) throws IOException
    {
        // The key is the db name directly followed by the subscriber ID, e.g. "subs" + "42" gives
        // "subs42". The call returns the subscriber it replaced, or null.
        return (Subscriber)dbTrees[SUBDB_ID].insert
            (aSubDBName + aSubscriber.getId(), aSubscriber, true);
    }

    /** {@inheritDoc} */
    protected final boolean removeSubscriberItem
        (String aSubDBName, String aSubscriberID) throws IOException
    {
        // An unknown key returns false instead of throwing.
        try {
            return dbTrees[SUBDB_ID].remove
                (aSubDBName + aSubscriberID) != null;
        }
        catch (IllegalArgumentException x) {
            return false;
        }
    }

    /** {@inheritDoc} */
    protected final Subscriber retrieveSubscriberItem
        (String aSubDBName, String aSubscriberID) throws IOException
    {
        return (Subscriber)dbTrees[SUBDB_ID].find
            (aSubDBName + aSubscriberID);
    }

    /** {@inheritDoc} */
    protected final Map resetVR
        (String aVrName, Set agents) throws IOException
    {
        // Maps each owner agent to a list of the NIC data of its subscribers. Every subscriber in
        // the VR is deleted, but only those owned by one of the given agents are reported.
        Map dataPairs = new HashMap(4);
        TupleBrowser browser = dbTrees[SUBDB_ID].browse();
        Tuple tuple = new Tuple();
        while (browser.getNext(tuple)) {
            Subscriber sub = (Subscriber)tuple.getValue();
            // See if the VR is equal to the given name
            if (aVrName.equals(sub.getVrName())) {
                // Delete the subscriber
                dbTrees[SUBDB_ID].remove(tuple.getKey());
                browser = dbTrees[SUBDB_ID].browse(tuple.getKey());
                // See if the session is served by "our" agents
                if (agents.contains(sub.getOwnerAgent())) {
                    List data = (List)dataPairs.get(sub.getOwnerAgent());
                    if (data == null) {
                        data = new ArrayList();
                        dataPairs.put(sub.getOwnerAgent(), data);
                    }
                    data.add(sub.getNicData());
                }
            }
        }
        return dataPairs;
    }

    /** {@inheritDoc} */
    protected final void resetVR
        (String aVrName) throws IOException
    {
        TupleBrowser browser = dbTrees[SUBDB_ID].browse();
        Tuple tuple = new Tuple();
        while (browser.getNext(tuple)) {
            Subscriber sub = (Subscriber)tuple.getValue();
            // See if the VR is equal to the given name
            if (aVrName.equals(sub.getVrName())) {
                // Delete the subscriber
                dbTrees[SUBDB_ID].remove(tuple.getKey());
                browser = dbTrees[SUBDB_ID].browse(tuple.getKey());
            }
        }
    }

    /** {@inheritDoc} */
    protected final List getSubscribers
        (String ownerAg, int maxResults) throws IOException
    {
        // -1 means no limit. Any other negative value makes the ArrayList constructor throw
        // IllegalArgumentException.
        if (maxResults == -1) {
            maxResults = dbTrees[SUBDB_ID].size();
        }
        List dataPairs = new ArrayList(maxResults);
        TupleBrowser browser = dbTrees[SUBDB_ID].browse();
        Tuple tuple = new Tuple();
        int counter = 0;
        // Only subscribers of ownerAg count toward the limit. A limit of 0 returns an empty list.
        while (browser.getNext(tuple) && counter < maxResults) {
            Subscriber sub = (Subscriber)tuple.getValue();
            // See if the session is served by this agent
            if (ownerAg.equals(sub.getOwnerAgent())) {
                dataPairs.add(sub.getNicData());
                counter++;
            }
        }
        return dataPairs;
    }

    /**
     * Dumps every entry of the subscriber tree to standard output and appends each one to a text
     * file.
     */
    public static final void main(String[] args) throws Exception
    {
        String baseDir = "d:/nic/pc";
        String dbFile = baseDir + "/evdb";
        String resultFile = baseDir + "/evdb.txt";
        FileOutputStream outStream = new FileOutputStream(resultFile,true);
        PrintWriter pw = new PrintWriter(outStream);
        BtreePersistentStore persistentStore = null;
        try {
            persistentStore =
                new BtreePersistentStore(dbFile, new Properties());
            TupleBrowser browser =
                persistentStore.dbTrees[SUBDB_ID].browse();
            Tuple tuple = new Tuple();
            int counter = 0;
            
            while (browser.getNext(tuple)) {
                Subscriber sub =
                    (Subscriber)tuple.getValue();
                System.out.println("Item " + (counter) + '=' + sub);
                pw.print("Item " + (counter++) + '=' + sub);
                pw.print("\n");
            }
        }
        catch (IOException x) {
            error.println
                ("Could not initiate underlying persistent store due to " + x);
            throw new IllegalStateException
                ("Could not initiate underlying persistent " +
                 "store due to " + x);
        }
        finally {
            pw.close();
            if (persistentStore != null) {
                persistentStore.close();
            }
        }
    }

    /** Initializes final fields of this class. */
    private final void initFields()
    {
        // Indices 0 to 2 are queue trees and index 3 is the subscriber tree. Queue IDs index this
        // array directly, so they must stay below 4.
        this.dbTrees = new BTree[NTREES];
    }

    /**
     * Constructs an instance. Loads or creates a named btree for every
     * persistent db.
     * 
     * @param aFileName Database file name.
     * @param aConfig Application configuration.
     * 
     * @throws IOException if any error occurs during opening of the
     * persistent store.
     */
    public BtreePersistentStore
        (final String aFileName, final Properties aConfig) throws IOException
    {
        super(aFileName, aConfig);
        initFields();
        // Create array for the btrees
        for (int i = 0; i < NTREES; i++) {
            // JDBM returns 0 when no object has been stored under that name, so 0 means the tree
            // must be created.
            long recid = recman.getNamedObject(idToTreeId[i]);
            BTree tree;
            if (recid != 0) {
                tree = BTree.load(this.recman, recid);
                if (debug.isActive()) {
                    debug.println
                        ("Reloaded existing BTree " +
                         idToTreeId[i] + " with " + tree.size() +
                         " elements");
                }
            }
            else {
                tree = BTree.createInstance(this.recman,
                                            new StringComparator());
                // Every tree except the subscriber tree gets a dummy entry
                if (i != SUBDB_ID) {
                    // This String value is how getQueueItems recognises the dummy entry by its
                    // key.
                    tree.insert(DUMMY_KEY, new String(), true);
                }
                // Naming the tree's record lets the next start reload it instead of creating a new
                // one.
                this.recman.setNamedObject(idToTreeId[i], tree.getRecid());
                if (debug.isActive()) {
                    debug.println
                        ("Created a new empty BTree " + idToTreeId[i]);
                }
            }
            // Put to the array of the created trees
            dbTrees[i] = tree;
        }
        info.println
            ("User Btree database and persistent queues initialized");
    }
}
