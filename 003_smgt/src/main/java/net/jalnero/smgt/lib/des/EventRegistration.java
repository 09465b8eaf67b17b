/*
 * Keeps one LDAP event subscription (a base name, filter, filter arguments and search controls
 * shared by one or more listener/context pairs) and turns directory changes into JNDI
 * NamingEvents. Before the first poll, init finds a starting timestamp. It tries the shared latest
 * timestamp, then a sorted VLV lookup, then a backward-and-binary timestamp search, and finally
 * touching an entry or using the local clock. Each poll searches for entries whose timestamp is at
 * or after preLatestModifyTime, drops those already reported at that boundary second, classifies
 * the rest as added, changed or removed, and moves the boundary forward. triggerShortcutEvent
 * confirms changes reported outside polling with an object-scope lookup and dispatches them at
 * once, while StaleEventsChecker keeps the two paths from reporting the same change twice; all
 * timestamps are packed longs of the form yyyyMMddHHmmss.
 */
package net.jalnero.smgt.lib.des;

import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortKey;
import com.sun.jndi.ldap.ctl.VirtualListViewControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * addListener, removeListener and init are synchronized on the instance; poll and
 * triggerShortcutEvent are not, and StaleEventsChecker synchronizes its own methods.
 */
public class EventRegistration
{

    /**
     * Binds a listener to the DESContext it registered through; that context becomes the source of
     * every NamingEvent built for the listener.
     */
    private class
    ListenerContextPair {
        NamingListener listener;
        DESContext context;
        /**
         * Two pairs are equal when they hold the very same listener object and contexts whose
         * names are equal, so the same listener registered through another context instance with
         * an equal name counts as the same pair.
         */
        public boolean equals(Object o) {
            ListenerContextPair pair;
            if (o instanceof ListenerContextPair) {
                pair = (ListenerContextPair)o;
                if (listener == pair.listener
                    && (context.getName().equals(pair.context.getName())))
                    return true;
            }
            return false;
        }

        ListenerContextPair(NamingListener l, DESContext c) {
            listener = l;
            context = c;
        }
    }


    /**
     * Interest levels computed by determineChangeType from the listener types. BOTH_CHANGE is also
     * returned by checkChangeType as a change type; its value 3 equals NamingEvent.OBJECT_CHANGED,
     * so events built with it are object-changed events.
     */
    private static final int OBJECT_CHANGE = 1;
    private static final int NAME_CHANGE = 2;
    private static final int BOTH_CHANGE = 3;
    private static final int NONE_CHANGE = 0;

    /**
     * Operational attributes that timestamp searches return so createTime and modifyTime can be
     * read from each result.
     */
    private static String[] addedAttr = {"createTimestamp", "modifyTimestamp"};

    /**
     * Count limit for the backward windows in binarySearchMAXTime: a window holding more entries
     * than this raises SizeLimitExceededException and starts the binary phase.
     */
    private static long BACKWARDCOUNTLIMIT = 50;
    /**
     * Count limit during the binary phase: a midpoint with more than one entry at or after it
     * moves the left bound forward, while exactly one ends the search.
     */
    private static long FORWARDCOUNTLIMIT = 1;
    /**
     * Lower bound, in milliseconds, for all timestamp searches, and the starting point used when
     * nothing newer can be found.
     */
    private static final long UMCEPOCH;


    static {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
        UMCEPOCH = calendar.getTime().getTime();
    }

    
    /**
     * Static, so all registrations share one holder of the latest timestamp, which is read under
     * the first provider URL.
     */
    private static LatestTSAdmin latestTSAdmin = LatestTSAdmin.getInstance();


    /**
     * Directory base used for the VLV timestamp lookup and for renewing the shared timestamp; it
     * is configured separately from target.
     */
    private String dirBase;

    /**
     * Bit 0x1 is set when the caller asked for createTimestamp by name and bit 0x2 for
     * modifyTimestamp; an unset bit makes makeEventsFromSearchResult strip that attribute before
     * events are built.
     */
    private byte keepTimeAttribute;

    /**
     * Passed to the renewing shared-timestamp lookup in getSharedLatestTimestamp.
     */
    private int pollInterval;
    /**
     * Width in days of the first backward window in binarySearchMAXTime, doubled after each empty
     * window; zero or less searches from UMCEPOCH in a single step.
     */
    private int initSearchStep;

    /**
     * Provider URLs from the connection manager; the first one is the key for the shared
     * timestamp, so the list must not be empty.
     */
    private List providerUrls;
    /**
     * Compared with ConnectionManager.DIRX to decide whether polling filters also match
     * createTimestamp.
     */
    private int directoryVendor;

    /**
     * Set by searchMAXTimeByVLV only once both sorted VLV lookups succeed, and passed along with
     * every shared timestamp update.
     */
    private boolean vlvSupported;

    
    // filter related
    private String filter;
    /**
     * Built from filter on the first shortcut event that carries attributes, then reused.
     */
    private FilterExpressionTree parsedFilter;     
    /**
     * Values for the {n} placeholders in filter, passed to every subscription search; in equals,
     * null only matches null.
     */
    private Object[] filterArgs;

    /**
     * Names whose latest time equals preLatestModifyTime and that have already been handled.
     * Because polling uses >=, these entries come back on each poll, and recordChange skips them
     * by this list.
     */
    private List preLatestModifiedEntries;
    /**
     * Names seen at curLatestModifyTime during polling; when a poll advances the boundary, this
     * list becomes preLatestModifiedEntries.
     */
    private List curLatestModifiedEntries;

    /**
     * Packed timestamp that polling searches from, inclusive; -1 means init has not yet run, and
     * poll checks for that value.
     */
    private long preLatestModifyTime;
    /**
     * Largest packed time recordChange has seen; -1 until the first polled result arrives.
     */
    private long curLatestModifyTime;



    /**
     * Holds ListenerContextPair entries; iteration skips null slots, and the list drives both
     * determineChangeType and event fan-out.
     */
    StableList listeners;

    /**
     * The caller's controls with the polling attributes appended to the returning attributes;
     * copies of it seed every internal search.
     */
    private SearchControls searchControls;

    // base DN
    private Name target;

    /**
     * One of the interest constants; NONE_CHANGE makes poll and triggerShortcutEvent return
     * without searching.
     */
    private int interestedChangeType;


    /**
     * Decides whether a result stands for a deleted entry and supplies the object as it was before
     * deletion; it also contributes polling attributes in the constructor.
     */
    private DeleteHandler deleteHandler;
    

    /**
     * Monitoring sink told how many events each poll produced; null is allowed and skips the
     * count.
     */
    private DESState desMIData;
    private DESLogger logger;


    /**
     * Shared between poll and triggerShortcutEvent so each path can tell which changes the other
     * already reported.
     */
    private StaleEventsChecker staleEventsChecker;

    synchronized
    public void addListener(NamingListener l, DESContext c) {
        // A new pair is added only when no equal pair exists, and only then is the interest level
        // recomputed, because the new listener may add a change type.
        ListenerContextPair pair = new ListenerContextPair(l, c);
        int index = listeners.indexOf(pair);
        if (index == -1) {
            listeners.add(pair);
            determineChangeType();
        }
    }



    /**
     * Registrations match when target, filter text, filter arguments and the scope, count limit,
     * time limit, object flag, dereference flag and returning-attribute set of their controls
     * agree; listeners and timestamp state are not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EventRegistration))
            return false;
        EventRegistration another = (EventRegistration)o;
        if (!target.equals(another.target))
            return false;
    
        if ((filter == null && another.filter != null)
            || (filter != null && !filter.equals(another.filter)) )
            return false;
        // Arrays are compared element by element through lists; when either is null, both must be.
        if (filterArgs == null || another.filterArgs == null) {
            if (filterArgs != another.filterArgs)
                return false;
        } else if (!Arrays.asList(filterArgs).equals(
                        Arrays.asList(another.filterArgs)))
            return false;
                    
        if (searchControls == null || another.searchControls == null) {
            if (searchControls != another.searchControls)
                return false;
        } else {
            if (searchControls.getSearchScope() 
                != another.searchControls.getSearchScope()
                || searchControls.getCountLimit() 
                    != another.searchControls.getCountLimit()
                || searchControls.getTimeLimit() 
                    != another.searchControls.getTimeLimit()
                || searchControls.getReturningObjFlag() 
                    != another.searchControls.getReturningObjFlag()
                || searchControls.getDerefLinkFlag() 
                    != another.searchControls.getDerefLinkFlag()) 
                return false;

            // Sets make the attribute comparison ignore order and duplicates.
            HashSet myReturnAttrs
                = new HashSet(Arrays.asList(searchControls.getReturningAttributes()));
            HashSet hisReturnAttrs
                = new HashSet(Arrays.asList(another.searchControls.getReturningAttributes()));

            if (!myReturnAttrs.equals(hisReturnAttrs))
                return false;
        }

        return true;
    }


    private static
    final SearchControls cloneSearchControls(SearchControls sc) {
        // Builds a new SearchControls with the same six settings and its own copy of the
        // returning-attribute array, so the copy can be reconfigured without touching the
        // registration's controls.
        String[] oldRetAttrs = sc.getReturningAttributes();
        String[] newRetAttrs = null;
        if (oldRetAttrs != null) {              
            newRetAttrs = new String[oldRetAttrs.length];
            System.arraycopy(oldRetAttrs, 0, newRetAttrs, 0, oldRetAttrs.length);
        }
        return new SearchControls(sc.getSearchScope(),
                                  sc.getCountLimit(),
                                  sc.getTimeLimit(),
                                  newRetAttrs,
                                  sc.getReturningObjFlag(),
                                  sc.getDerefLinkFlag());
    }


    synchronized
    public void init(DirContext c) throws NamingException {
        // The -1 check turns repeated calls into no-ops once a starting timestamp exists.
        if (preLatestModifyTime != -1)
            return;

        // With preLatestModifyTime still -1, this reads the shared value without renewal; -1 means
        // no shared value is available.
        long freshLatestTS = getSharedLatestTimestamp((LdapContext)c);
        // when a shared latest timestamp is available, only check for
        // newer entries instead of searching the whole directory
        if (freshLatestTS != -1) {
            // Controls for the lookup: same scope as the subscription, only the two timestamp
            // attributes, no objects, and a 10-second time limit, so a slow search falls through
            // to the other methods.
            SearchControls lastSearchC = cloneSearchControls(searchControls);
                
            lastSearchC.setReturningAttributes(new String[]
                {"modifytimestamp", "createtimestamp"});
            lastSearchC.setTimeLimit(10000);
            lastSearchC.setReturningObjFlag(false);

            boolean done = false;

            try {
                try {
                    // True when entries at or after the shared timestamp exist; searchMAXTime has
                    // then already moved preLatestModifyTime past the newest of them.
                    done = searchMAXTime(c, freshLatestTS, null, lastSearchC);
                } catch (NameNotFoundException nnfe) {
                    // ignore
                }
                // No newer entries, or a missing target: polling starts exactly at the shared
                // timestamp with empty boundary lists.
                if (!done) {
                    preLatestModifyTime = freshLatestTS;

                    preLatestModifiedEntries.clear();
                    curLatestModifiedEntries.clear();

                } else { 
                    updateSharedLastestTimestamp(preLatestModifyTime);
                
                }
                        
                // Both outcomes return here; only TimeLimitExceededException reaches the fallbacks
                // below.
                return;

                // fall back to the other searches if we exceed the time limit
            } catch (TimeLimitExceededException tle) {
                // do nothing
            }
           
        }

        // Fallback order: the sorted VLV lookup first; if the server rejects it, the stepped
        // binary search; if that times out, the touch method, whose own time-limit failure
        // propagates to the caller.
        if (!searchMAXTimeByVLV((LdapContext)c)) {
            try {
                binarySearchMAXTime(c);
            } catch (TimeLimitExceededException tle) {
                getLatestTimestampByTouch(c);
            }
        }
        // Publishes the starting point found by whichever method succeeded to the shared timestamp
        // holder.
        if (preLatestModifyTime > -1)
            updateSharedLastestTimestamp(preLatestModifyTime);
    }




    // make timestamp in ascending order for natural comparison
    public static 
    long toTimeStamp(Calendar cal) {
        // Packs the calendar's fields as decimal digits yyyyMMddHHmmss, so later instants give
        // larger numbers and the value can go straight into a generalized-time filter before the
        // Z. The month is made one-based although Calendar's is zero-based. For example, hour 13,
        // minute 5 and second 9 end the number in ...130509.
        return 100L*
                (100L*
                 (100L*
                  (100L*
                   (100L*cal.get(Calendar.YEAR)
                     + (cal.get(Calendar.MONTH) + 1))
                    + cal.get(Calendar.DATE))
                   + cal.get(Calendar.HOUR_OF_DAY))
                  + cal.get(Calendar.MINUTE))
                 + cal.get(Calendar.SECOND);
    }

    public static
    Calendar toCalendar(long s) {
        // Reverses toTimeStamp by peeling two decimal digits at a time from the right and turning
        // the month back into Calendar's zero-based form. Fields are set in the default time zone,
        // matching how toTimeStamp reads them; callers use the result only to add one second with
        // carrying.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        int sec = (int)(s%100);
        s /= 100;
        int min = (int)(s%100);
        s /= 100;
        int hr = (int)(s%100);
        s /= 100;
        int day = (int)(s%100);
        s /= 100;
        int month = (int)(s%100);
        s /= 100;
        int year = (int)s;
        cal.set(year, month-1, day, hr, min, sec);
        return cal;
    }
        

    synchronized
    public boolean removeListener(NamingListener l, DESContext c) {
        // Removes the pair equal to the given listener and context name, recomputes the interest
        // level even if nothing was removed, and reports whether a pair was removed.
        ListenerContextPair pair = new ListenerContextPair(l, c);
        boolean done = listeners.remove(pair);
        determineChangeType();
        return done;
    }


    /**
     *
     * @param c Note that this DirContext need not be the DESContext 
     *          in ListenerContextPair. It's just a connection to the directory
     *          domain to be polled.
     */
    public
    void poll(DirContext c, ArrayList events_to_fire) throws NamingException {
        // Appends the events found since the last poll to events_to_fire, sorted, and advances
        // preLatestModifyTime; the caller fires them. Nothing happens while no listener wants any
        // change type, and a missing target ends the poll with no events.
        if (interestedChangeType == NONE_CHANGE)
            return;
        
               
        if (preLatestModifyTime == -1) {
            init(c);
        }

        String polling_filter;
                
        if (interestedChangeType == BOTH_CHANGE 
            || interestedChangeType == NAME_CHANGE) {

            // With naming interest, the vendor-dependent filter is used, which on DIRX also
            // matches createTimestamp; object-only interest always filters on modifyTimestamp
            // alone. Either form is ANDed with the user filter, for example
            // (&(objectclass=*)(modifyTimestamp>=tZ)).
            polling_filter = addToFilter(filter, buildPollingFilter(preLatestModifyTime));
        } else {
            polling_filter = addToFilter(filter,
                                                 new StringBuffer("(modifyTimestamp>=")
                                                 .append(preLatestModifyTime)
                                                 .append("Z)"));
        }


        // Read before searching; at the end it lets preLatestModifyTime jump forward when this
        // poll saw nothing newer but the shared value has moved on.
        long freshLatestTS = getSharedLatestTimestamp((LdapContext)c);

        if (logger.isActive(DESLogger.DEBUG))
            logger.println(DESLogger.DEBUG, 
                            new StringBuffer("Polling: {target, filter} = {")
                            .append(target.toString())
                            .append(", ")
                            .append(polling_filter)
                            .append('}')
                            .toString());
                
                
        // clear the outdated stale results
        staleEventsChecker.cleanOutdateResults();

        NamingEnumeration ne = null;
        // The guard task runs for the controls' time limit and is cancelled in finally whether the
        // search returns or throws; it covers the search call only, not the enumeration below.
        TimerTask lgTask = 
            LdapOperationGuard.getInstance().monitor(c, searchControls.getTimeLimit());
        try {
            long fireTime = System.currentTimeMillis();
            ne = c.search(target, polling_filter, filterArgs, searchControls);
            ne = new DESNamingEnumeration(ne);
            if (logger.isActive(DESLogger.DEBUG))
                logger.println(DESLogger.DEBUG, "Polling used: "
                                          + (System.currentTimeMillis() - fireTime) + "ms");
        } catch (NameNotFoundException nnfe) {
            return;
        } finally {
            lgTask.cancel();
        }

        SearchResult result;
        while (ne.hasMore()) {
            result = (SearchResult)ne.next();
            Attributes aas = result.getAttributes();
                        
            long createTime=0, modifyTime=0;

            // record the latestModifyTime and narrow down names
            createTime = getTimeAttribute(aas, "createTimestamp", 0);
            modifyTime = getTimeAttribute(aas, "modifyTimestamp", 0);

            // recordChange returns true for an entry already handled at the boundary second. It
            // also updates curLatestModifyTime and its list as a side effect, so it must run for
            // every result before classification.
            if (recordChange(result.getName(), createTime, modifyTime)) {
                if (logger.isActive(DESLogger.DEBUG))
                    logger.println(DESLogger.DEBUG, 
                                    new StringBuffer("Old change - {name; createTime; modifyTime}={")
                                    .append(result.getName())
                                    .append(',')
                                    .append(target.toString())
                                    .append("; ")
                                    .append(createTime)
                                    .append("; ")
                                    .append(modifyTime)
                                    .toString());
            } else {
                        
                // Results carry names relative to target; the stale-events checker keys on the
                // full name built here.
                Name n = (Name)target.clone();
                n.addAll(LdapNameParser.getParser().parse(result.getName()));
        
                             
                // check if we have sent out events about this entry in short-cut
                if (!staleEventsChecker.freshPollResult(n, modifyTime > createTime ? modifyTime : createTime)) {
                    if (logger.isActive(DESLogger.DEBUG)) {
                        StringBuffer sb = new StringBuffer("Events about ");
                        sb.append(n.toString())
                            .append(" have already been sent out by shortcut dispatcher");
                        logger.println(DESLogger.DEBUG, sb.toString());
                    }
                } else {
                    // Only changes that the shortcut path has not already reported for this name
                    // and timestamp become events.
                    makeEventsFromSearchResult(result, createTime, modifyTime,
                                               events_to_fire);
                }
            }
        }

        // sort the collected events before they are fired

        if (events_to_fire.size() > 0) {
            logger.println(DESLogger.DEBUG, new StringBuffer("Events sent: ")
                           .append(events_to_fire.size())
                           .toString());

            // Sorted in place for the caller; Collections.sort needs EventListenerPair instances
            // to be mutually comparable.
            Collections.sort(events_to_fire);
        }

        if (desMIData != null) {
            desMIData.eventSent(events_to_fire.size());
        }

        // update latestTimestamp
                
        if (curLatestModifyTime > preLatestModifyTime) {
                        
            // The boundary moves to the newest second seen. Because the next poll's >= filter
            // returns entries at that second again, the swapped-in list records which names there
            // are already handled.
            preLatestModifyTime = curLatestModifyTime;
                        
            // The old boundary list is cleared and reused as the new current list, so the two
            // fields never share one list object.
            List tmp = preLatestModifiedEntries;
                        
            tmp.clear();
            preLatestModifiedEntries = curLatestModifiedEntries;
            curLatestModifiedEntries = tmp;

            // Update the shared latest timestamp
            updateSharedLastestTimestamp(preLatestModifyTime);

            if (logger.isActive(DESLogger.DEBUG))
                logger.println(DESLogger.DEBUG, 
                                    new StringBuffer("Update: preLatestModifyTime = ")
                                    .append(preLatestModifyTime)
                                    .toString());

        } else if (preLatestModifyTime < freshLatestTS) {
                        
            // Nothing newer than the boundary was found but the shared timestamp is later: the
            // boundary jumps to it and the old boundary names are dropped, since none can sit at
            // the new, later second.
            preLatestModifyTime = freshLatestTS;

            preLatestModifiedEntries.clear();
        }
    }

    // make EventListenerPair list out of a search result

    private final
    void makeEventsFromSearchResult(SearchResult result, long createTime,
                                    long modifyTime, List eventsList) 
        throws NamingException {

        // Turns one polled or shortcut result into zero or more EventListenerPair entries, one per
        // interested listener, each stamped with the later of the entry's create and modify times.
        // The result's name must be relative to target, because checkChangeType prepends target to
        // it.
        int changeType = checkChangeType(result, createTime, modifyTime);
        String fullName = result.getName();
        Attributes attrs = result.getAttributes();
        
        if (logger.isActive(DESLogger.UDEBUG))
            logger.println(DESLogger.UDEBUG, 
                new StringBuffer("New change - {name; changeType; createTime; modifyTime}={")
                .append(fullName)
                .append(',')
                .append(target.toString())
                .append("; ")
                .append(changeType)
                .append("; ")
                .append(createTime)
                .append("; ")
                .append(modifyTime)
                .toString());
        
        // Object-only registrations keep only modifications; naming-only registrations drop
        // modifications but keep adds and removes.
        if (interestedChangeType == OBJECT_CHANGE
            && changeType != BOTH_CHANGE)
            return;
        
        if (interestedChangeType == NAME_CHANGE
            && changeType == BOTH_CHANGE)
            return;

        Iterator setIter = listeners.iterator();


        // remove extra attributes if user doesn't want it
        if ((keepTimeAttribute & 0x2) == 0)
            attrs.remove("modifyTimestamp");
        // With bit 0x1 clear, createTimestamp is dropped here, just as modifyTimestamp is dropped
        // above when bit 0x2 is clear; both timestamps are appended to every search for polling.
        if ((keepTimeAttribute & 0x1) == 0)
            attrs.remove("createTimestamp");

        if (changeType == NamingEvent.OBJECT_REMOVED) {
            // A removed entry is reported with its state before deletion, which becomes the old
            // binding.
            result = deleteHandler.getObjectBeforeDelete(result);
        }


        // The same later-of-two time that recordChange and the stale-events checker use.
        long firetimeStamp = modifyTime > createTime ? modifyTime : createTime;
        NamingEvent e;

        // Construct all the events
        while (setIter.hasNext()) {
            
            ListenerContextPair pair = (ListenerContextPair)setIter.next();
            // Null slots in listeners are skipped.
            if (pair == null)
                continue;
            // check if the listener is interested in this type of change
            if (changeType == BOTH_CHANGE) {
                // BOTH_CHANGE, that is OBJECT_CHANGED, goes only to ObjectChangeListener
                // instances, with the entry as the new binding.
                if (pair.listener instanceof ObjectChangeListener) {
                    
                    
                    e = new NamingEvent(pair.context,
                                        changeType,
                                        result,
                                        null,
                                        null);
                    eventsList.add(new EventListenerPair(e, pair.listener,
                                                         firetimeStamp));
                }
            } else if (changeType == NamingEvent.OBJECT_ADDED) {
                // Adds go to NamespaceChangeListener instances, with the entry as the new binding.
                if (pair.listener instanceof NamespaceChangeListener) {
                    
                    e = new NamingEvent(pair.context,
                                        changeType,
                                        result,
                                        null,
                                        null);
                    eventsList.add(new EventListenerPair(e, pair.listener,
                                                         firetimeStamp) );
                }
            } else if (changeType == NamingEvent.OBJECT_REMOVED) {
                // Removals go to NamespaceChangeListener instances, with the pre-delete entry as
                // the old binding and no new binding.
                if (pair.listener instanceof NamespaceChangeListener) {
                    
                    e = new NamingEvent(pair.context,
                                        changeType,
                                        null,
                                        result,
                                        null);
                    eventsList.add(new EventListenerPair(e, pair.listener,
                                                         firetimeStamp));
                }
            }
        }
    }


                
    private final
    int checkChangeType(SearchResult result, long createTime, long modifyTime) {

        // Classifies a result by its times relative to preLatestModifyTime. A fake-deleted entry
        // is a removal. An entry created after the boundary is an add, unless it was modified
        // later and the shortcut path recorded it at creation or before that modification, which
        // makes it a modification. One created exactly at the boundary is a modification if its
        // name is in the boundary list, otherwise an add; one created earlier is a modification.
        boolean isFake = false;
        try {
            // A failure in the delete check is logged, and the entry is then treated as not
            // deleted.
            isFake = deleteHandler.isFakeDeleted(result);
        } catch (NamingException ne) {
                        
            if (logger.isActive(DESLogger.ERROR))
                logger.println(DESLogger.ERROR, 
                                new StringBuffer("Exception thrown from DeleteHandler.isFakeDeleted() ")
                                .append(ne.getMessage())
                                .toString());
        }
        if (isFake) {
            return NamingEvent.OBJECT_REMOVED;
        }
                
        if (createTime > preLatestModifyTime) {
                        
            if (createTime < modifyTime) {
                                
                // Builds the full name that the stale-events checker stores; a parse failure only
                // prints a stack trace and leaves n as target.
                Name n = (Name)target.clone();
                try {
                    n.addAll(LdapNameParser.getParser().parse(result.getName()));
                } catch (NamingException ne) {
                    ne.printStackTrace();
                }
                                
                // check the FirstChangeEvent for this entry:
                if (!staleEventsChecker.firstChangeEvent(n, createTime, modifyTime)) {
                    return BOTH_CHANGE;
                } else {
                    return NamingEvent.OBJECT_ADDED;
                }
                        
            } else {
                return NamingEvent.OBJECT_ADDED;
            }
                        
        } else if (createTime == preLatestModifyTime) {
                        
            String name = result.getName();
                        
            if (preLatestModifiedEntries.contains(name))
                return BOTH_CHANGE;
            else 
                return NamingEvent.OBJECT_ADDED;
                        
        } else {
            return BOTH_CHANGE;
        }
    }



    // side effects: update this.curLatestModifyTime when
    //    a later timestamp is seen
    private final
    boolean recordChange(String name, long createTime, long modifyTime) {
        // Uses the later of the two times. With preLatestModifyTime = curLatestModifyTime = T: an
        // entry at T already in the boundary list returns true and is skipped, one at T not yet
        // listed is added and reported, and one at T+2 sets curLatestModifyTime to T+2 with a
        // fresh list holding only it. A time below the current maximum and not at the boundary is
        // reported without being recorded.
        long changedTime = modifyTime >  createTime ? modifyTime : createTime;

        if (changedTime == preLatestModifyTime) {
            // check if we have seen the same change before
            if (preLatestModifiedEntries.contains(name)) 
                return true;
            else
                preLatestModifiedEntries.add(name);
                        
        } else if (changedTime == curLatestModifyTime) {
                
            curLatestModifiedEntries.add(name);
                
        } else if (changedTime > curLatestModifyTime) {
                
            curLatestModifyTime = changedTime;
            curLatestModifiedEntries.clear();
            curLatestModifiedEntries.add(name);

        }
            
        return false;
    }
        


    // parses a generalized time value, dropping fractions and the zone suffix
    private final
    static long getTimeAttribute(Attributes aas, String attrID, long defaultTime) {
        // Parses a generalized-time string into the packed form, keeping the digits before a
        // fractional dot or, without a dot, all but the final zone character. A missing attribute
        // or any failure, such as non-numeric text, gives defaultTime; callers pass 0 or -1.
        try {
            Attribute ts = aas.get(attrID);

            if (ts == null)
                return defaultTime;

            String tst = (String)ts.get() ;
            
            int dotlocation = tst.indexOf('.');
            if (dotlocation == -1)
                return Long.parseLong(tst.substring(0, tst.length() - 1));

            return Long.parseLong(tst.substring(0, dotlocation));
        } catch (Exception e) {
            return defaultTime;
        }
    }


    /**
     * ANDs a user filter with the polling filter by editing the given buffer in place. A null or
     * blank user filter yields the polling filter alone, and a filter without outer parentheses is
     * wrapped, so cn=a with (modifyTimestamp>=tZ) becomes (&(cn=a)(modifyTimestamp>=tZ)).
     */
    private final static
    String addToFilter(String filter, StringBuffer pollingfilter) {
                
        if (filter == null) {
            return pollingfilter.toString();
        } 
        String tmpfilter = filter.trim();
        // deal with the case when caller gives an empty string
        if (tmpfilter.length() == 0)
            return pollingfilter.toString();

        if (tmpfilter.charAt(0) != '(') {
            pollingfilter.insert(0, ')').insert(0,tmpfilter).insert(0, "(&(").append(')');
        } else {
            pollingfilter.insert(0, tmpfilter).insert(0, "(&").append(')');
        }
    
        return pollingfilter.toString();
    }
        

    private final
    void determineChangeType() {
        // Recomputes interestedChangeType from scratch over all listeners. An ObjectChangeListener
        // adds object interest, a NamespaceChangeListener adds naming interest, and a listener
        // implementing both adds both, so an empty list yields NONE_CHANGE.
        boolean objChangeInterested = false;
        boolean namingChangeInterested = false;
        Iterator setIter = listeners.iterator();
        ListenerContextPair lcp;


        while (setIter.hasNext()) {
            lcp = (ListenerContextPair)setIter.next();
            if (lcp == null)
                continue;
            
            if (lcp.listener instanceof ObjectChangeListener)
                objChangeInterested = true;
            if (lcp.listener instanceof NamespaceChangeListener)
                namingChangeInterested = true;
        }
                
                
        if (namingChangeInterested && objChangeInterested) 
            interestedChangeType = BOTH_CHANGE;
        else if (namingChangeInterested) 
            interestedChangeType = NAME_CHANGE;
        else if (objChangeInterested) 
            interestedChangeType = OBJECT_CHANGE;
        else
            interestedChangeType = NONE_CHANGE;
    }
        
        
    // find the latest timestamp by stepping back in time until the
    //   search exceeds the size limit, then narrowing the window
    //   by binary search
    
    private final
    void binarySearchMAXTime(DirContext c) throws NamingException {
                
        // Works in two phases. The backward phase searches entries at or after a left bound: an
        // empty window moves right to left and left back by the step in days, doubling it (1, 2, 4
        // days and so on); a window with at most 50 entries lets searchMAXTime set the boundary
        // directly; more entries end the phase. The binary phase then halves [left, right] in
        // whole seconds with a count limit of 1.
        SearchControls lastSearchC = cloneSearchControls(searchControls);
        
        lastSearchC.setReturningAttributes(addedAttr);
        lastSearchC.setCountLimit(BACKWARDCOUNTLIMIT);
        lastSearchC.setTimeLimit(5000);
        lastSearchC.setReturningObjFlag(false);
                
        long left = UMCEPOCH;
        Calendar cal = Calendar.getInstance();
        // The current time, shifted by the zone and DST offsets and rounded down to whole seconds,
        // so that reading it back through the default-zone Calendar yields UTC fields to match the
        // Z filters.
        long right = (System.currentTimeMillis()-cal.get(Calendar.ZONE_OFFSET)
                     -cal.get(Calendar.DST_OFFSET))/1000*1000;
        long tmpcheckpoint;

        // With a positive step, the first window starts at midnight of the current day; otherwise
        // it starts at UMCEPOCH, and an empty result ends the search.
        if (initSearchStep > 0) {
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            left = cal.getTime().getTime();
        } 

        int anotherstep =initSearchStep;
        
        boolean sizeLimitExceeded = false;

        while (left >= UMCEPOCH) {
                        
            try {
                cal.setTime(new Date(left));
    
                // False means no entry at or after left, so the window widens backwards, or the
                // search gives up when stepping is disabled; true means the window fit under the
                // count limit and the boundary is already set.
                if (!searchMAXTime(c, toTimeStamp(cal), null, lastSearchC)) {
                                        
                    if (initSearchStep > 0) {
                        right = left;
                        left = left - anotherstep * (24*60*60*1000L);
                        anotherstep *= 2;
                    } else
                        break;
                } else {
                    return;
                }
                                
            } catch (NameNotFoundException nnfe) {
                                
                // A missing target ends the backward phase just like an empty directory.
                break;
                                
            } catch (SizeLimitExceededException sle) {
                                
                // Too many entries since left, so the newest lies between left and right, and the
                // binary phase narrows that range.
                sizeLimitExceeded = true;
                break;
            } 
        }
                

        // no results found: start from the epoch
        if (!sizeLimitExceeded) {
            // No window ever overflowed, so polling starts from UMCEPOCH.
            cal.setTime(new Date(UMCEPOCH));
            preLatestModifyTime = toTimeStamp(cal);
            return;
        }

        lastSearchC.setCountLimit(FORWARDCOUNTLIMIT);
                
        while (right - left > 1000) {

            // The midpoint is rounded down to a whole second; for example, left 0 ms and right
            // 5000 ms give 2500, stored as 2000.
            tmpcheckpoint = ((right-left)/2+left)/1000*1000;
                        
            try {
                                
                cal.setTime(new Date(tmpcheckpoint));
                                
                // No entry at or after the midpoint pulls right down; exactly one lets
                // searchMAXTime set the boundary; more than one raises SizeLimitExceededException
                // and pushes left up.
                if (!searchMAXTime(c, toTimeStamp(cal), null, lastSearchC)) {
                                        
                    right = tmpcheckpoint;
                                        
                } else {
                    return;
                }
                                
            } catch (SizeLimitExceededException sle) {
                                
                left = tmpcheckpoint;
            } 
        }
                
        // Left only ever holds a point that had more entries after it than the count limit;
        // polling starts one second after the final left bound, with an empty boundary list.
        cal.setTime(new Date(left));
        cal.add(Calendar.SECOND, 1);

        preLatestModifyTime = toTimeStamp(cal);
        preLatestModifiedEntries.clear();

        return;
    }


    private final
    boolean searchMAXTime(DirContext c, long time, String extraFilter,
                          SearchControls lastSearchC) throws NamingException {
        // Runs one timestamp search from time with the given controls and returns false when
        // nothing matches. Otherwise it takes the largest later-of-create-and-modify time among
        // the results. If that exceeds preLatestModifyTime, the boundary moves one second past it
        // and both boundary lists are cleared, and the method returns true. Count and time limits
        // surface as exceptions from the search or the enumeration.
        NamingEnumeration ne = null;        
                

        Object filter = buildPollingFilter(time);
        String tmpFilter;
                
        // An extra filter, when given, is ANDed with the polling filter.
        if (extraFilter != null)
            tmpFilter = addToFilter(extraFilter, 
                                (StringBuffer)filter);
        else {
            tmpFilter = filter.toString();
        }

        SearchResult result;
                
                
        long curMaxValue = -1;
        long createTime; 
        long modifyTime;
        long changedTime;

        long fireTime = System.currentTimeMillis();
       
        TimerTask lgTask = 
            LdapOperationGuard.getInstance().monitor(c, lastSearchC.getTimeLimit());
        try {
            ne = c.search(target, tmpFilter, filterArgs, lastSearchC);
        } finally {
            lgTask.cancel();
        }

        if (logger.isActive(DESLogger.DEBUG))
            logger.println(DESLogger.DEBUG, 
                             new StringBuffer("Init searching: {target, filter} = {")
                             .append(target.toString())
                             .append(", ")
                             .append(tmpFilter)
                             .append("}. Time used: ")
                             .append(System.currentTimeMillis() - fireTime)
                             .toString());

        if (!ne.hasMore())
            return false;
                
        while (ne.hasMore()) {
                        
            result = (SearchResult)ne.next();
            Attributes aas = result.getAttributes();
            createTime = getTimeAttribute(aas, "createTimestamp", 0);
            modifyTime = getTimeAttribute(aas, "modifyTimestamp", 0);

            changedTime = modifyTime > createTime ? modifyTime : createTime;
                        
            curMaxValue = changedTime > curMaxValue ? changedTime : curMaxValue;
        }
                
        if (curMaxValue > preLatestModifyTime) {
            // Adding one to the packed value gives the next second unless the seconds digits are
            // 59, where 60 would not be a valid time; then Calendar carries, so ...125959 becomes
            // ...130000.
            if ((int)(curMaxValue % 100) != 59) {
                preLatestModifyTime = curMaxValue + 1;
            } else {
                Calendar cal = toCalendar(curMaxValue);
                cal.add(Calendar.SECOND, 1);
                preLatestModifyTime = toTimeStamp(cal);
            }
            preLatestModifiedEntries.clear();
            curLatestModifiedEntries.clear();
        }
        return true;
    }
                

    private final
    void updateSharedLastestTimestamp(long ts) {
        // Publishes ts under this registration's provider list, together with the VLV support
        // flag.
        latestTSAdmin.updateSharedLatestTS(providerUrls, vlvSupported, ts);
    }


    private final 
    long getSharedLatestTimestamp(LdapContext c) {

        // Before initialization, only the cached shared value for the first provider URL is read;
        // afterwards the renewing lookup is used, given the connection, directory base, poll
        // interval and logger. Callers treat -1 as no value.
        if (preLatestModifyTime == -1) {
            return latestTSAdmin.getSharedLatestTS((String)providerUrls.get(0));
        } else {

            return latestTSAdmin.getSharedLatestTSWithRenew(
                                      (String)providerUrls.get(0), 
                                      c, 
                                      dirBase,
                                      pollInterval, logger);
        }
    }

    // search the directory with vlv to find the latest
    //   createTimestamp and modifyTimestamp

    private final
    boolean searchMAXTimeByVLV(LdapContext c) throws NamingException {

        // Finds the newest createTimestamp and modifyTimestamp through sorted VLV searches and
        // starts polling one second after the later one. Returns false when the controls fail to
        // encode, the search times out or VLV seems unsupported, so init falls back; a missing
        // base sets the epoch and still returns true. Other naming errors propagate.
        try {
                                
            // Cleared first so that any failure below leaves it false.
            vlvSupported = false;
            // find about two timestamps
            long createTimeStamp
                = getTimestampWithVLV(c, "createtimestamp", dirBase);
            long modifyTimeStamp
                = getTimestampWithVLV(c, "modifytimestamp", dirBase);

            vlvSupported = true;

            preLatestModifyTime = modifyTimeStamp > createTimeStamp ? modifyTimeStamp
                :createTimeStamp;
            // Adds one second to the packed value so the newest entry itself is not reported as a
            // change; when the seconds digits are 59, Calendar carries into the minute, hour and day.
            if ((int)(preLatestModifyTime % 100) != 59) {
                preLatestModifyTime += 1;
            } else {
                Calendar cal = toCalendar(preLatestModifyTime);
                cal.add(Calendar.SECOND, 1);
                preLatestModifyTime = toTimeStamp(cal);
            }
                        
            preLatestModifiedEntries.clear();

        } catch (NameNotFoundException nnfe) {

            // A missing base makes polling start from UMCEPOCH, and success is reported so init
            // tries no other lookup.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(UMCEPOCH));
            preLatestModifyTime = toTimeStamp(cal);
            if (logger.isActive(DESLogger.INFO))
                logger.println(DESLogger.INFO, 
                                     new StringBuffer("WARNING: Directory base ")
                                     .append(dirBase)
                                     .append(" was not found when searching latest timestamp with vlv. Please make sure property net.jalnero.smgt.des.event_baseDNis right. LatestTimestamp is set to ")
                                     .append(preLatestModifyTime)
                                     .toString());
            return true;
            
        } catch (IOException ioe) {

            if (logger.isActive(DESLogger.ERROR))
                logger.println(DESLogger.ERROR, 
                                        new StringBuffer("Cannot Set Ldap Controls. BER Encoding Error: ")
                                        .append(ioe)
                                        .toString());
            return false;

        } catch (TimeLimitExceededException tle) {


            if (logger.isActive(DESLogger.DEBUG))
                logger.println(DESLogger.DEBUG,
                                     "Exceed TimeLimit. VLV Control Not Supported");
                
            return false;

        } catch (OperationNotSupportedException onse) {
            if (logger.isActive(DESLogger.DEBUG))
                logger.println(DESLogger.DEBUG, 
                                      "VLV Control Not Supported. OperationNotSupportedException: "
                                      + onse.getMessage());
            return false;
        }
        
        if (logger.isActive(DESLogger.DEBUG))
            logger.println(DESLogger.DEBUG, 
                                 new StringBuffer("LatestTimestamp initialized by vlv to ")
                                 .append(preLatestModifyTime)
                                 .toString());
        
        return true;
    }

    static
    long getTimestampWithVLV(LdapContext c, String attributeName, String base)
        throws NamingException, IOException {
                
        // Subtree search over base that returns only the two timestamps, with link dereferencing,
        // no count limit and a 5-second time limit.
        SearchControls vlvSC
            = new SearchControls(SearchControls.SUBTREE_SCOPE,
                                         0,
                                         5000,
                                         addedAttr, // attributes to be returned
                                         false,
                                         true);
                        
        VirtualListViewControl vlv
            = new VirtualListViewControl(0, 0, 0, 0, true);
                        
        SortControl sort
            = new SortControl(new SortKey[] {new SortKey(attributeName,
                                                                    false, null) }, true);

        // A new context carrying the sort and VLV controls is used, leaving the caller's context
        // with its own request controls; the outer finally closes it.
        c = c.newInstance(new Control[] {sort, vlv});
        try {

        NamingEnumeration ne = null;

        TimerTask lgTask =
            LdapOperationGuard.getInstance().monitor(c, vlvSC.getTimeLimit());
        try {
            ne = c.search(base, "(objectclass=*)", vlvSC);
        } finally {
            lgTask.cancel();
        }
        
        SearchResult result;
        long value;

        // value is overwritten for each entry, so it ends as the last entry's time, or 0 if that
        // entry lacks the attribute.
        if (ne.hasMore()) {
                        
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(UMCEPOCH));
            value = toTimeStamp(cal);
                        
            // the last entry of the sorted result holds the latest timestamp
            while (ne.hasMore()) {
                result = (SearchResult)ne.next();
                Attributes aas = result.getAttributes();
                value = getTimeAttribute(aas,  attributeName, 0);
            }
                        
            return value;
        }
        // An empty result is reported as OperationNotSupportedException, which searchMAXTimeByVLV
        // treats as missing VLV support.
        throw new OperationNotSupportedException("VLV search returns empty result: assume vlv not supported");
        } finally {
            c.close();
        }
    }


    // init the timestamp from the shared latest timestamp, or by touching
    //    the directory and reading the timestamp written back by it,
    //    or from the local machine time

    private final
    void getLatestTimestampByTouch(DirContext c) throws NamingException {

        // get the latest ts from the shared facility;
        // if that fails, do the touch; if that fails too, use local
        //   machine time minus 5 minutes

        long time = -1;
        // Picks a candidate time: the shared value, else the modifytimestamp produced by
        // touchDirectory, else local time five minutes back. It then searches from that time;
        // entries found move the boundary past the newest, and none leaves it at the candidate.
        // The result is published either way, and a time-limit failure is logged and rethrown.
        boolean localtime = false;

        time = getSharedLatestTimestamp((LdapContext)c);

        if (time == -1) {
            time = touchDirectory(c);
        }

        if (time == -1) { // use localmachine time

            localtime = true;
            Calendar cal = Calendar.getInstance();

            // The local time shifted to UTC fields as in binarySearchMAXTime, minus 300000 ms
            // (five minutes), then rounded down to a whole second.
            time = (System.currentTimeMillis()-cal.get(Calendar.ZONE_OFFSET)
                 -cal.get(Calendar.DST_OFFSET)-300000)/1000*1000;

            cal.setTime(new Date(time));
            time = toTimeStamp(cal);
        }


        SearchControls lastSearchC = cloneSearchControls(searchControls);
                
        lastSearchC.setReturningAttributes(new String[] {"modifytimestamp", "createtimestamp"});
        lastSearchC.setTimeLimit(10000);
        lastSearchC.setReturningObjFlag(false);
                
        boolean done = false;

        try {
                                
            try {
                done = searchMAXTime(c, time, null, lastSearchC);
            } catch (NameNotFoundException nnfe) {
                    // ignore
            }
            if (done) {
                if (logger.isActive(DESLogger.DEBUG))
                    logger.println(DESLogger.DEBUG,
                                         new StringBuffer("Found latest timestamp by touch: ")
                                         .append(preLatestModifyTime)
                                         .toString() );
            } else {
                // Nothing at or after the candidate, so polling starts from it exactly, with empty
                // boundary lists.
                preLatestModifyTime = time;
                preLatestModifiedEntries.clear();
                curLatestModifiedEntries.clear();
                if (localtime && logger.isActive(DESLogger.INFO)) {

                    logger.println(DESLogger.INFO,
                                         new StringBuffer("Cannot find latestTimestamp. Use local machine time ")
                                         .append(time)
                                         .append(" instead. This may cause losing events for updates before this time but have not been propagated to the current directory.")
                                         .toString());
                }

            }
          
            updateSharedLastestTimestamp(preLatestModifyTime);
                
        } catch (TimeLimitExceededException tle) {
                    
            logger.println(DESLogger.INFO, 
                                new StringBuffer("Searching for latestTimestamp using filter modifytimestamp>=")
                                .append(time)
                                .append(" got TimeLimitExceededException. Please check if local machine time is syncrhonzied to the machine time running the directory server")
                                .toString()
                                   
                                );
                    
            throw tle;
        }
    }
            

    // modify the description of the nearest organization or organizational
    //   unit on the target's path and return its new modifytimestamp
    private final
    long touchDirectory(DirContext c) throws NamingException {

        
        // Walks from target toward the root. At the first entry whose objectclass holds
        // organization or organizationalUnit, it rewrites the description with its current value,
        // or None when absent, so the server stamps a fresh modifytimestamp, which is then read
        // back. Missing entries and entries of other classes are passed by dropping the last name
        // component.
        Name path = target;

        while (true) {
            
            Attributes aas = null;
            Attribute oc = null;

            try {
                aas = c.getAttributes(path, new String[] {"objectclass","description"});
                oc = aas.get("objectclass");
            } catch (NameNotFoundException nnfe) {
            }

            // decide if we can write this object
            if (oc != null && (oc.contains("organization") || oc.contains("organizationalUnit"))) {

                Attribute description = aas.get("description");
                if (description == null) {
                    description = new BasicAttribute("description", "None" );
                }

                Attributes res = new BasicAttributes();
                res.put(description);

                try {
                    c.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, res);
                } catch (NamingException ne) {
                    logger.println(DESLogger.ERROR,
                        new StringBuffer("Cannot modify description of object ")
                        .append(path.toString())
                        .append(". Got exception ")
                        .append(ne.toString())
                        .append("Failed to getLatestTimeStamp by touch.")
                        .toString());
                    return -1;
                }

                // Read back after the write; a missing or unparseable value yields -1.
                aas = c.getAttributes(path, new String[] {"modifytimestamp"});
                return getTimeAttribute(aas, "modifytimestamp", -1);

            } else {
                // The empty name is the last candidate; reaching it without a writable entry gives
                // -1.
                if (path.size() == 0) {

                    logger.println(DESLogger.ERROR,
                        new StringBuffer("Cannot find a modifiable object in the path ")
                        .append(target.toString())
                        .append(". Failed to getLatestTimeStamp by touch.")
                        .toString());
                    return -1;
                }
                    // go to the upper level
                path = path.getPrefix(path.size()-1);
            }
        }
    }

    // checks a change reported outside of polling against the directory
    //   and dispatches the resulting events right away
    void triggerShortcutEvent(ConnectionManager cm, String completeAffectedName, int changeType,
                              Attributes objAttr) throws NamingException {

        // Filters a change reported from outside polling by scope, interest and, when attributes
        // are supplied, the parsed filter, then confirms it with an object-scope search at the
        // changed name. If the entry still matches and polling has not reported it at that
        // timestamp, events are built and dispatched at once on the calling thread, unsorted.
        // Names outside target, missing entries and non-matching entries produce nothing.
        Name currentName =  LdapNameParser.getParser().parse(completeAffectedName);
        if (!currentName.startsWith(target))
            return;

        // OBJECT_SCOPE needs the name to equal target, and ONELEVEL_SCOPE exactly one more
        // component (target ou=a admits cn=b,ou=a); subtree and unknown scopes accept any name
        // under target.
        switch (searchControls.getSearchScope()) {
        case SearchControls.OBJECT_SCOPE:
            if (currentName.compareTo(target) != 0)
                return;
            break;
        case SearchControls.ONELEVEL_SCOPE:
            if (currentName.size() != target.size() + 1)
                return;
            break;
        case SearchControls.SUBTREE_SCOPE:
        default:
            break;
        }


        // Switches on the interest constants but compares changeType against NamingEvent
        // constants: object-only interest drops adds, removes and renames, and naming-only
        // interest drops modifications.
        switch (interestedChangeType) {
        case OBJECT_CHANGE:
            if (changeType == NamingEvent.OBJECT_ADDED
                || changeType == NamingEvent.OBJECT_REMOVED
                || changeType == NamingEvent.OBJECT_RENAMED) 
                return;
            break;
        case NAME_CHANGE:
            if (changeType == NamingEvent.OBJECT_CHANGED)
                return;
            break;
        case NONE_CHANGE:
            return;
        default:
            break;
        }

        // now filter checking
        if (objAttr != null) {
            // parsedFilter is lazily built and may be reached concurrently
            synchronized (filter) {
                // The tree is built once, under a lock on the filter string, which the constructor
                // makes non-null.
                if (parsedFilter == null)
                    parsedFilter =  FilterExpressionTree.parseFilter(filter);
            }

            // A zero result from evaluateFilter ends the check without a directory search.
            if (parsedFilter.evaluateFilter(objAttr) == 0)
                return;
        }
    
        if (logger.isActive(DESLogger.DEBUG))
            logger.println(DESLogger.DEBUG,  
                new StringBuffer("Shortcut events about ").append(completeAffectedName)
                .append(" will be checked against directory.")
                .toString());

        // checking against searchControls and filter
        SearchControls targetedSC = cloneSearchControls(searchControls);
        // Object scope turns the subscription search into a lookup of just the changed entry,
        // keeping the other control settings.
        targetedSC.setSearchScope(SearchControls.OBJECT_SCOPE);
        
        NamingEnumeration ne = null;
        SearchResult result;

        // Connection from the manager; when none is available, a CommunicationException naming the
        // manager id is thrown.
        DirContext c = cm.getConnection();

        if (c == null)
            throw new CommunicationException
                (new StringBuffer().append(ConnectionManager.getProperty(cm.getEnvironment(),
                                                                         "net.jalnero.smgt.des.connection_manager_id",
                                                                         null))
                 .append(": No directories can be connected").toString());


        // retry the search after reconnecting on connection failures
         while (true) {            
            // Each attempt is guarded for the controls' time limit. On connection-type failures,
            // the manager may reconnect and supply a new connection, and the search is retried;
            // otherwise a CommunicationException is thrown, while a missing entry ends without
            // events.
            TimerTask lgTask =
                LdapOperationGuard.getInstance().monitor(c, targetedSC.getTimeLimit());
            try {
                ne = c.search(completeAffectedName, filter, filterArgs, targetedSC);
                break;
            } catch (NameNotFoundException nnfe) {
                return;
            } catch (CommunicationException e) {
                logger.println(DESLogger.INFO,
                    new StringBuffer("Lose connection to the directory: ")
                    .append(e.toString())
                    .toString());
                if (cm.reconnect(c, 0, e) && (c = cm.getConnection()) != null) {
                    continue;
                }
                throw new CommunicationException
                    (new StringBuffer().append(ConnectionManager.getProperty(
                                                 cm.getEnvironment(),
                                                 "net.jalnero.smgt.des.connection_manager_id",
                                                     null))
                     .append(": No directories can be connected").toString());               
            } catch (ServiceUnavailableException e) {
                logger.println(DESLogger.INFO,
                    new StringBuffer("Lose connection to the directory: ")
                    .append(e.toString())
                    .toString());
                if (cm.reconnect(c, 0, e) && (c = cm.getConnection()) != null)
                    continue;
                throw new CommunicationException
					(new StringBuffer().append(ConnectionManager.getProperty(
                               cm.getEnvironment(),
                               "net.jalnero.smgt.des.connection_manager_id",
                               null))
					 .append(": No directories can be connected").toString());               
			} catch (NoInitialContextException e) {
                logger.println(DESLogger.INFO,
                    new StringBuffer("Lose connection to the directory: ")
                    .append(e.toString())
                    .toString());
                 if (cm.reconnect(c, 0, e) && (c = cm.getConnection()) != null)
                     continue;
                 throw new CommunicationException
								 (new StringBuffer().append(ConnectionManager.getProperty(
                                         cm.getEnvironment(),
										 "net.jalnero.smgt.des.connection_manager_id",
										 null))
								  .append(": No directories can be connected").toString());               
             } finally {
                 lgTask.cancel();
             }
        }
        if (ne.hasMore()) {
                
            // currentName and filter match this result 
            result = (SearchResult)ne.next();
            Attributes attrs = result.getAttributes();

            // The same later-of-two time that polling records, so the stale-events check compares
            // like with like.
            long createTime = getTimeAttribute(attrs, "createTimestamp", 0),
                modifyTime = getTimeAttribute(attrs, "modifyTimestamp", 0);
            
            Name name = LdapNameParser.getParser().parse(completeAffectedName);         

            // Stops when the change predates polling's oldest kept record or polling already
            // reported this name at this time.
            if (!staleEventsChecker.freshShortcutResult(name,
                                                        modifyTime > createTime ? modifyTime : createTime)) {
                if (logger.isActive(DESLogger.DEBUG)) {
                    StringBuffer sb = new StringBuffer("Shortcut events about ");
                    sb.append(completeAffectedName)
                        .append(" have already been sent out during polling");
                    logger.println(DESLogger.DEBUG, sb.toString());
                }
                return;
            }

            List eventsList = new ArrayList();


            if (logger.isActive(DESLogger.UDEBUG)) {
              StringBuffer sb = new StringBuffer("Shortcut events about ");
              sb.append(completeAffectedName)
                            .append(" will be sent");
              logger.println(DESLogger.UDEBUG, sb.toString());
            }
    
            // make the name relative to the target
            result.setName(name.getSuffix(target.size()).toString());
            // The name was made relative to target just above, because checkChangeType prepends
            // target to it, as it does for polled results.
            makeEventsFromSearchResult(result, createTime, modifyTime,
                                       eventsList);

            EventListenerPair pair;
            // Events are dispatched in build order on this thread.
            for (int i = 0; i < eventsList.size(); i++) {
                pair = (EventListenerPair) eventsList.get(i);
                pair.event.dispatch(pair.listener);
            }

            return;
        }

    }




    private final
    StringBuffer buildPollingFilter(long timeStamp) {
        // When directoryVendor is DIRX, createTimestamp is matched as well. The result is a
        // StringBuffer so addToFilter can wrap it in place.
        if (directoryVendor == ConnectionManager.DIRX) {
            return new StringBuffer("(|(modifyTimestamp>=")
                .append(timeStamp)
                .append("Z)(createTimestamp>=")
                .append(timeStamp)
                .append("Z))");
        }
        else {
            // Other vendors match modifyTimestamp only; timestamp t gives (modifyTimestamp>=tZ).
            return new StringBuffer("(modifyTimestamp>=")
                .append(timeStamp)
                .append("Z)");
        }
    }

    private
    void initDefaults() {

        // Resets all state to uninitialized: the -1 timestamps make init run on the first poll,
        // and the two boundary lists start empty and separate.
        keepTimeAttribute = 0;

        preLatestModifiedEntries = new ArrayList();
        curLatestModifiedEntries = new ArrayList();
        preLatestModifyTime = -1;
        curLatestModifyTime = -1;
        
        listeners = new StableList();
        deleteHandler = null;

        parsedFilter = null;

        directoryVendor = ConnectionManager.UNKNOWN;
    }


    public EventRegistration(Name target,
                             SearchControls eventSC,
                             String filter,
                             Object[] filterArgs,
                             NamingListener namingPart,
                             DESContext c,
                             ConnectionManager cm
        ) {
                
        // Copies configuration from the connection manager, builds the internal search controls by
        // appending the polling attributes to the caller's returning attributes, defaults a
        // missing filter to (objectclass=*), and registers the first listener. The manager's
        // delete handler is used right away, so it must not be null.
        initDefaults();

        providerUrls = cm.getProviderList();

        this.target = target;

        desMIData = cm.getMonitorData();
        logger = cm.getLogger();
        pollInterval = cm.getPollInterval();
        initSearchStep = cm.getInitSearchStep();

        deleteHandler = cm.getDeleteHandler();

        dirBase = cm.getDirectoryBase();
        directoryVendor = cm.getDirectoryVendor();

        // returning attributes
        String[] returningAttrs;

        // The caller's controls are copied, so later changes by the caller do not reach polling;
        // no returning attributes means all user attributes, written as *.
        if (eventSC != null) {
            searchControls = cloneSearchControls(eventSC);
            returningAttrs = eventSC.getReturningAttributes();
            if (returningAttrs == null)
                returningAttrs = new String[] {"*"};
        } else {
            searchControls = new SearchControls();
            returningAttrs = new String[] {"*"};
        }

        // Marks the timestamps the caller named, ignoring case; * sets neither bit, so both
        // timestamps are stripped from events unless named explicitly.
        for (int i = 0; i < returningAttrs.length; i++) {
            if ((keepTimeAttribute & 0x11) == 0x11)
                break;
            if (returningAttrs[i].equalsIgnoreCase("createtimestamp"))
                keepTimeAttribute |= 0x1;
            else if (returningAttrs[i].equalsIgnoreCase("modifytimestamp"))
                keepTimeAttribute |= 0x2;
                        
        }
            

        // add the polling attributes; the time attributes the caller
        //   didn't ask for are flagged in keepTimeAttribute and removed
        //   when firing the event
        String[] pollingAttrs = deleteHandler.buildPollingAttributes(addedAttr);

        // The caller's attributes come first, then the handler's polling attributes; for example,
        // {cn} plus two polling names gives an array of three.
        int number = returningAttrs.length + pollingAttrs.length;
        String[] tmpRetAttrs = new String[number];

        System.arraycopy(returningAttrs, 0, tmpRetAttrs, 0, returningAttrs.length);
        System.arraycopy(pollingAttrs, 0, tmpRetAttrs, returningAttrs.length, pollingAttrs.length);
        searchControls.setReturningAttributes(tmpRetAttrs);
                
        // filter assigning

        if (filter == null)
            filter = "(objectclass=*)";
        this.filter = filter;
                
        this.filterArgs = filterArgs;

        // bind the first listener with the context here:
        ListenerContextPair pair = new ListenerContextPair(namingPart, c);

                
        // The first pair is added without the duplicate check in addListener, since the list is
        // still empty.
        listeners.add(pair);
        determineChangeType();

        staleEventsChecker = new StaleEventsChecker();

    }

    // record the events about object changes made by short-cut dispatcher
    //  and by polling, so that neither sends out events the other already sent
    class StaleEventsChecker {


        /**
         * Keyed by packed timestamp in ascending order; each value is a single Name, or a List of
         * Names once a second name shares that timestamp.
         */
        SortedMap pollResults, shortcutResults;

        StaleEventsChecker() {
            pollResults = new TreeMap();
            shortcutResults = new TreeMap();
        }

        synchronized
        boolean freshPollResult(Name n, long ts) {
            // Records the polled change, then reports it fresh unless the shortcut path recorded
            // the same name at the same timestamp.
            addToMap(n, ts, pollResults);
            return notInMap(n, ts, shortcutResults);
        }
        
        
        synchronized
        boolean freshShortcutResult(Name n, long ts) {
            // A shortcut change older than polling's earliest kept record is treated as covered by
            // polling and is not recorded; with a first poll key of T, a shortcut at T-1 returns
            // false at once.
            if ((!pollResults.isEmpty() && ts < ((Long) pollResults.firstKey()).longValue()) )
                return false;

            addToMap(n, ts, shortcutResults);
            return notInMap(n, ts, pollResults);
        }

        private
        final boolean notInMap(Name n, long ts, Map map) {
            
            // Names are matched with compareTo, so they compare by components rather than by
            // object identity.
            if (map.isEmpty()) 
                return true;
                        
            Object obj = map.get(new Long(ts));
            if (obj == null)
                return true; 
                        
            if (!(obj instanceof Name)) {
                List l = (List) obj;
                for (int i = 0; i < l.size(); i++)
                    if (n.compareTo(l.get(i)) == 0)
                        return false;
                return true;
            } else if (n.compareTo(obj) == 0) {
                return false;
            }

            return true;
        }
        
        private
        final void addToMap(Name n, long ts, Map map) {
            // Adding n1 then n2 at timestamp t turns the value from n1 into the list [n1, n2]; a
            // third name is appended to that list.
            Long l = new Long(ts);
            Object obj = map.get(l);
            if (obj == null)
                map.put(l, n);
            else if (obj instanceof Name) {
                List newlist = new ArrayList();
                newlist.add(obj);
                newlist.add(n);
                map.put(l, newlist);
            } else {
                List oldlist = (List) obj;
                oldlist.add(n);
            }
        }


        // keep only the latest polled timestamp and the short-cut results
        //  from that timestamp on
        synchronized
        void cleanOutdateResults() {
            // Keeps only the newest poll timestamp with its names, plus the shortcut records at or
            // after it; tailMap is inclusive, and its view is copied into a new TreeMap rather
            // than kept as a view.
            if (pollResults.isEmpty())
                return;

            Long newbaseTS = (Long) pollResults.lastKey();
            Object tmp = pollResults.get(newbaseTS);
            pollResults.clear();
            pollResults.put(newbaseTS, tmp);
                
            if (!shortcutResults.isEmpty()) {
                SortedMap sub = shortcutResults.tailMap(newbaseTS);
                shortcutResults = new TreeMap(sub);
            }

        }

        synchronized
        boolean firstChangeEvent(Name n, long ts, long last_modi_ts) {
            // Returns false when the shortcut path recorded n at its creation time ts, or at any
            // key from ts+1 up to but excluding last_modi_ts, since subMap's upper bound is
            // exclusive; checkChangeType then reports a modification instead of an add. On packed
            // digits, ts+1 may not be a real second (...59 becomes ...60), but it still works as
            // an ordered bound.
            if (shortcutResults.isEmpty())
                return true;
            
            if (notInMap(n, ts, shortcutResults)) {
                SortedMap sub = 
                    shortcutResults.subMap(new Long(ts+1), new Long(last_modi_ts));

                Iterator iter = sub.keySet().iterator();

                while (iter.hasNext())
                    if (!notInMap(n, ((Long)iter.next()).longValue(), sub))
                        return false;
                return true;
            }
            
            return false;
        }



    }
}
