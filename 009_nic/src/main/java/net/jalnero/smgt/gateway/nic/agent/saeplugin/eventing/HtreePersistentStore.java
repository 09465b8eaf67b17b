/*
 * Keeps the event queues and the subscriber records in JDBM HTrees, one tree per slot of dbTrees,
 * each reloaded by name from the record manager in the constructor or created there. Queue methods
 * key elements by event ID in the tree picked by the queue ID, while subscriber methods key the
 * SUBDB_ID tree by a database name joined to a subscriber ID. Both resetVR variants scan every
 * subscriber key, gather the matches and delete them only after the scan. close runs the
 * superclass close and then drops the tree references.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jdbm.helper.FastIterator;
import jdbm.htree.HTree;

/**
 * This class implements the persistence management of the Eventing package
 * using JDBM HTrees.
 */
final class HtreePersistentStore extends PersistentStore
{

    /** The array of HTrees used by HtreePersistentStore to store
     * the data; index 3 holds the subscribers */
    private HTree[] dbTrees;

    protected final void addQueueItem(byte aQueueID, Event aEv, int aPos)
                throws IOException
    {
        // The element keeps the event together with its position; put replaces any element already
        // stored under the same event ID.
        this.dbTrees[aQueueID].put(aEv.getEventID(),
                                   new QueueElement(aEv, aPos));
        return;
    }

    protected final void removeQueueItem(byte aQueueID, String aEvID)
                throws IOException
    {
        try
        {
            // An IllegalArgumentException from remove is swallowed, so to the caller the call
            // simply has no effect.
            this.dbTrees[aQueueID].remove(aEvID);
        }
        catch (IllegalArgumentException x)
        {
            // ignore silently
        }
    }

    protected final void getQueueItems(byte aQueueID, TreeSet temp) throws IOException
    {
        final FastIterator iter = this.dbTrees[aQueueID].values();
        // next returns null once the keys run out, which ends the loop; the TreeSet's ordering
        // sets the order of the elements and merges those it treats as equal.
        for (QueueElement el = (QueueElement) iter.next(); el != null;
                el = (QueueElement) iter.next())
            temp.add(el);
    }

    final void close() throws IOException
    {
        super.close();
        this.dbTrees = null;
        return;
    }

    protected final Subscriber addSubscriberItem(String aSubDBName, Subscriber aSubscriber)
                throws IOException
    {
        // The key is the name joined to the ID, so "agentA" and "42" give "agentA42"; the old
        // value is read before the put so the caller can tell a fresh insert (null) from an
        // overwrite.
        Subscriber oldSub = (Subscriber) 
            this.dbTrees[SUBDB_ID]
                .get(aSubDBName + aSubscriber.getId());
        this.dbTrees[SUBDB_ID]
                .put(aSubDBName + aSubscriber.getId(), aSubscriber);
        return oldSub;
    }

    protected final boolean removeSubscriberItem(String aSubDBName, String aSubscriberID) throws IOException
    {
        try
        {
            // Reading before removing lets the result say whether an entry existed; an absent key
            // or an IllegalArgumentException from remove yields false.
            Subscriber oldSub = (Subscriber) this.dbTrees[SUBDB_ID].get(
                    aSubDBName + aSubscriberID);
            this.dbTrees[SUBDB_ID].remove(aSubDBName + aSubscriberID);

            return (oldSub != null);
        }
        catch (IllegalArgumentException x)
        {
            return false;
        }
    }

    protected final Subscriber retrieveSubscriberItem(String aSubDBName, String aSubscriberID)
                throws IOException
    {
        // Returns null when no entry is stored under the joined key.
        return (Subscriber) this.dbTrees[SUBDB_ID]
                .get(aSubDBName + aSubscriberID);
    }

    protected final void resetVR(String aVrName) throws IOException
    {
        final List keys = new ArrayList();
        // Matches subscribers of every database name by VR alone; aVrName must not be null, since
        // equals is called on it.
        final FastIterator iter = this.dbTrees[SUBDB_ID].keys();
        for (String key = (String) iter.next(); key != null;
                key = (String) iter.next())
        {
            Subscriber sub = (Subscriber) this.dbTrees[SUBDB_ID].get(key);
            if (aVrName.equals(sub.getVrName()))
                keys.add(key);
        }
        // Removed after the walk: the tree's iterator fails once the tree changes under it.
        for (int i = 0; i < keys.size(); i++)
            this.dbTrees[SUBDB_ID].remove(keys.get(i));
    }

    /**
     * Deletes every subscriber of the VR, but reports NicData only for owners in agents: with
     * owners A and B on "vr1" and agents {A}, both are removed and the result is {A -> [A's
     * data]}.
     */
    protected final Map resetVR(String aVrName, Set agents)
                throws IOException
    {
        final Map dataPairs = new HashMap(4);
        final List keys = new ArrayList();

        // iterate over all the stored subscribers to gather those of that VR
        final FastIterator iter = this.dbTrees[SUBDB_ID].keys();
        for (String key = (String) iter.next(); key != null;
                key = (String) iter.next())
        {
            Subscriber sub = (Subscriber) this.dbTrees[SUBDB_ID].get(key);

            // if the subscriber belongs to the VR we are cleaning up, remove it
            // from the database so it does not show up in the output of
            // the Eventing system any longer
            if (aVrName.equals(sub.getVrName()))
            {
                keys.add(key);
                if (agents.contains(sub.getOwnerAgent()))
                {
                    List data = (List) dataPairs.get(sub.getOwnerAgent());
                    if (data == null)
                    {
                        data = new ArrayList();
                        dataPairs.put(sub.getOwnerAgent(), data);
                    }
                    data.add(sub.getNicData());
                }
            }
        }
        // Deleting during the scan would change the tree under its iterator, so the collected keys
        // are removed here instead.
        for (int i = 0; i < keys.size(); i++)
            this.dbTrees[SUBDB_ID].remove(keys.get(i));
        return dataPairs;
    }

    /**
     * Returns the data of the subscribers of the given owner agent.
     * @param ownerAg the owner agent
     * @param maxResults the maximum number of results, -1 for no limit
     */
    protected final List getSubscribers(String ownerAg, int maxResults)
                throws IOException
    {
        List dataPairs = new ArrayList();

        FastIterator iter = this.dbTrees[SUBDB_ID].keys();
        int counter = 0;
        // counter grows only on matches, so the limit caps the results rather than the keys
        // scanned; a maxResults of 0, or any negative value other than -1, returns an empty list.
        for (String key = (String) iter.next(); key != null
                && (maxResults == -1 || counter < maxResults); key = (String) iter.next())
        {
            Subscriber sub = (Subscriber) this.dbTrees[SUBDB_ID].get(key);

            if (ownerAg.equals(sub.getOwnerAgent()))
            {
                dataPairs.add(sub.getNicData());
                counter++;
            }
        }
        return dataPairs;
    }

    private final void initFields()
    {
        // Every slot is filled by the constructor's loop, which needs this array to exist first.
        this.dbTrees = new HTree[NTREES];
    }

    public HtreePersistentStore(String aFileName, Properties aConfig)
                throws IOException
    {
        super(aFileName, aConfig);
        initFields();

        // reload each named tree or create it if not yet present
        for (int i = 0; i < NTREES; i++)
        {
            // A recid of 0 means no tree has been registered under this name yet.
            long recid = this.recman.getNamedObject(idToTreeId[i]);

            HTree tree;
            if (recid != 0)
            {
                tree = HTree.load(this.recman, recid);
                if (debug.isActive())
                    debug.println("Reloaded existing BHTree "
                                                     + idToTreeId[i]);
            }
            else
            {
                tree = HTree.createInstance(this.recman);
                // Recording the new tree's recid under its name lets the next construction reload
                // this tree instead of creating an empty one.
                this.recman.setNamedObject(idToTreeId[i],
                                           tree.getRecid());
                if (debug.isActive())
                    debug.println(
                            "Created a new empty HTree "
                            + idToTreeId[i]);
            }
            this.dbTrees[i] = tree;
        }
        info.println(
                "User Htree database and persistent queues initialized.");
    }

}
