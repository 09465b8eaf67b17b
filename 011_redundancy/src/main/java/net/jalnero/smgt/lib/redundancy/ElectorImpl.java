package net.jalnero.smgt.lib.redundancy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Local protocol handler for one member. Each member is tracked in the up, down or unreachable
 * sets, and polls are keyed by the id of their owner. All this state is guarded by this object's
 * monitor.
 */
final class ElectorImpl extends ElectorPOA
{

// Local Types

    /**
     * A DelayedRequest is used to give a delayed response
     * to changes in the system state.
     */

    private final class DelayedRequest extends TimerTask
    {
    // TimerTask Overrides

        public final void run()
        {
            if (debug.isActive()) debug.println("About to request delayed election");
            // Runs on the timer thread and skips the member refresh that requestElection performs.
            requestElectionNoUpdate();
        }
    }


// Data members

    private java.util.Timer electionRequester;
    private DelayedRequest delayedRequest;
    private String myId;
    private Citizen theCitizen;
    private Set upMembers;
    private Set downMembers;
    private Set unreachableMembers;
    private Set stoppedMembers;

    private Set allMembers;
    private Map ongoingPolls;
    private List members;
    private boolean hasOngoingElectionRequest;
    private boolean updatingState;
    private boolean electorCameUp;
    private boolean isInitialElection;
    private Set updatedMembers;

    private LogWriter debug;
    private LogWriter info;
    private LogWriter error;


// Operations

    /**
     * Answers a ping by reporting the other up electors to the sender.
     */

    public final void ping(String monitor)
    {

    // Collect the electors known to be up and send them to the pinging elector.

        List electors;
        // Only the state copy holds the lock; the synchronous sends below are remote calls and run
        // unlocked, so incoming calls are not held up.
        synchronized(this)
        {
            pingedBy(monitor);

        // pingedBy() may update the state of the sender.
        // Send the up members but remove the sender of the message
        // and this elector; they're redundant.

            electors = new ArrayList(upMembers);
        }

        electors.remove(monitor);
        electors.remove(myId);

    // Stop sending if a message can't be delivered

        boolean sendOK = true;
        // Throws IllegalArgumentException if the sender has no registered monitor.
        ElectorMonitor monitorElector = getElectorMonitor(monitor);
        Iterator e = electors.iterator();
        // The first failed delivery ends the report; the remaining states are not sent.
        while (sendOK && e.hasNext())
        {
            ReportStateMessage r = new ReportStateMessage(myId, (String)e.next(), true);
            sendOK = monitorElector.syncSend(r);
        }
    }

    /**
     * A peer's view of a third elector. It never overrides our own up view; it only schedules a
     * delayed election when a peer sees one of our up members as down.
     */
    public final synchronized void reportState(String monitor, String elector, boolean up)
    {

    // Update the sender state if it is not in the knowledge

        if (!updatingState)
            pingedBy(monitor);

    // Update the local state with information about other members;
    // don't override own interpretation

        if (upMembers.contains(elector))
        {
            if (!updatingState && !electorCameUp && !up)
                requestDelayedElection();
        }
        else
        {
            // Up for the peer but not for us means unreachable from here; down for the peer means
            // down.
            if (up)
            {
                downMembers.remove(elector);
                unreachableMembers.add(elector);
            }
            else
            {
                downMembers.add(elector);
                unreachableMembers.remove(elector);
            }

            stoppedMembers.add(elector);
        }
    }

    /**
     * Refreshes every member's state and blocks the caller until that is complete. The first call
     * also waits about 30s before electing.
     */
    public final synchronized void requestElection()
    {

    // Refresh the state of all members

        updateMembersState(null);

    // On the initial election, wait 30s before requesting it

        if (isInitialElection)
        {
            long waitTime = 30000;
            long curTime = System.currentTimeMillis();
            long timeOut = curTime + waitTime;

            do
            {
                if (debug.isActive()) debug.println(new StringBuffer("Will request local election in ").append(waitTime).append("ms").toString());

                // wait releases the monitor, so other handlers keep running during the 30s pause.
                try { wait(waitTime); }
                catch (InterruptedException e) {}

                curTime = System.currentTimeMillis();
                // The remaining time is recomputed because wait can return early. For example, if
                // it is woken after 12000ms, it waits 18000ms more.
                waitTime = timeOut - curTime;
            }
            while (waitTime > 0);

            isInitialElection = false;
        }

        if (debug.isActive()) debug.println("Requesting initial election");

        requestElectionNoUpdate();
    }

    /**
     * Any pending delayed request is cancelled first, so the timer cannot start a second election
     * later.
     */
    private final synchronized void requestElectionNoUpdate()
    {

    // Remove any scheduled request for delayed election

        if (delayedRequest != null)
        {
            delayedRequest.cancel();
            delayedRequest = null;
            if (debug.isActive()) debug.println("Removed delayed election request");
        }

    // Dismiss any request for election if there is already one ongoing

        if (hasOngoingElectionRequest)
        {
            if (debug.isActive()) debug.println("Dismissing election request since there is one already ongoing");
            return;
        }

    // Check to see if we're willing to place ourselves as a 1 vote in the poll
    // If vote says not, then there's nothing to do.

        boolean willNominateSelf = theCitizen.vote(myId, upMembers, downMembers, unreachableMembers);
        // A 0 vote opens no poll and leaves hasOngoingElectionRequest false.
        if (!willNominateSelf)
        {
            if (debug.isActive()) debug.println("My vote is 0");
            return;
        }
        else
        {
            if (debug.isActive()) debug.println("My vote is 1");
        }

    // Now request an election since my vote is 1

        hasOngoingElectionRequest = true;

    // Create a poll for this elector with all members.

        PollManager manager = new PollManager(allMembers);
        // Replaces any earlier poll entry owned by this elector.
        ongoingPolls.put(myId, manager);

        // Start round zero at all other members and go to round one locally

        sendToAll(new GotoMessage(myId, myId, (short)0));
        // Reentrant call; the local round 1 is processed as if it came from this elector.
        gotoRound(myId, myId, (short)1);
    }

    /**
     * At most one delayed request is pending at a time; it fires after 20000ms.
     */
    private final synchronized void requestDelayedElection()
    {

    // Keep any already scheduled request for delayed election

        if (delayedRequest != null)
            return;

    // Temporize delayed election for 20s.

        if (debug.isActive()) debug.println("Will request delayed election in 20s");
        delayedRequest = new DelayedRequest();
        electionRequester.schedule(delayedRequest, 20000);
    }

    /**
     * Resets the view to just self and owner, then blocks until every member has been reported up
     * or down. Only electorUp and electorDown fill updatedMembers. An interrupt ends the wait with
     * partial state.
     */
    private final synchronized void updateMembersState(String owner)
    {
        updatingState = true;

    // Clear the list of updated members
    // Now reset the local state as if the ping messages never arrived.
    // This also include the sender of this message, so map it & self as up

        updatedMembers.clear();
        upMembers.clear();
        upMembers.add(myId);
        updatedMembers.add(myId);

        if (owner != null)
        {
            upMembers.add(owner);
            updatedMembers.add(owner);
        }

        downMembers.clear();
        unreachableMembers.clear();

    // Request state update from all others

        sendToAll(new PingMessage(myId));

    // Wait until all members have reported their state

        try
        {
          while (updatedMembers.size() != allMembers.size())
            wait();
        }
        catch (InterruptedException e) {}
        finally
        {
            // Wakes handlers parked in blockWhileUpdatingState. electorCameUp is cleared so the
            // refresh itself does not trigger another election.
            notifyAll();
            updatingState = false;
            electorCameUp = false;
        }
    }

    private final synchronized void blockWhileUpdatingState()
    {

    // Wait until we are out of the update phase

        try
        {
            while (updatingState)
                wait();
        }
        catch (InterruptedException e) {}
    }

    public final synchronized void gotoRound(String monitor, String poll, short roundNo)
    {

    // Update the sender state if it is not in the knowledge

        pingedBy(monitor);

        // Wait for any refresh to finish so that decisions use a complete member view.
        blockWhileUpdatingState();

        if (debug.isActive()) debug.println(new StringBuffer("Received goto(").append(roundNo).append(") for ").append(poll).append(" from ").append(monitor).toString());

    // Check the status of referenced poll

        PollManager manager = (PollManager)ongoingPolls.get(poll);

    // Round zero starts a new poll

        if (roundNo == 0)
        {

        // Create a new poll state entry unless one is already open.

            if (manager == null)
            {
                manager = new PollManager(allMembers);
                ongoingPolls.put(poll, manager);
            }
            else if (!manager.isObsolete())
            {
                if (debug.isActive()) debug.println("Ignoring goto(0) since there is an election in progress");
                return;
            }
            else manager.reset();

        // Update state of sender as alive and vice-versa so we can cast a sane vote.

            updateMembersState(monitor);

        // Forward round zero to all others but the poll owner and the sender

            HashSet excluded = new HashSet(5);
            excluded.add(poll);
            excluded.add(monitor);
            sendToAllBut(new GotoMessage(myId, poll, (short)0), excluded);

        // Check to see if we're willing to give a 1 vote in the Election

            boolean nominateSelf = theCitizen.vote(poll, upMembers, downMembers, unreachableMembers);
            if (debug.isActive()) debug.println(new StringBuffer("My vote is ").append(nominateSelf?"1":"0").toString());

        // Go to round 1 with a 1 vote

            if (nominateSelf) gotoRound(myId, poll, (short)1);
            else
            {

            // Decide 0 right away and tell all others

                manager.decided(stoppedMembers);
                manager.gotoRound(myId, (short)2);
                sendToAll(new GotoMessage(myId, poll, (short)2));
                manager.decided(myId);
                sendToAll(new DecidedMessage(myId, poll));
                theCitizen.announce(poll, false);
            }

            return;
        }

        if (manager == null || manager.isObsolete())
        {
            info.println(new StringBuffer("Received goto(").append(roundNo).append(") for inexistent or obsolete poll for ").append(poll).append(" from ").append(monitor).toString());
            return;
        }

        // When the poll manager returns true, the round is rebroadcast and then replayed locally
        // as coming from this elector.
        if (manager.gotoRound(monitor, roundNo))
        {

        // Dispatch goto to all others and simulate for self

            sendToAll(new GotoMessage(myId, poll, roundNo));
            gotoRound(myId, poll, roundNo);
            return;
        }

    // Now try to decide

        short decision = decide(poll, manager);
        if (decision == -1)
            return;

        if (debug.isActive()) debug.println(new StringBuffer("Decided ").append(decision).append(" for ").append(poll).append(" while handling goto(").append(roundNo).append(") from ").append(monitor).toString());
    }

    public final synchronized void reportDecided(String monitor, String poll)
    {
        pingedBy(monitor);

        blockWhileUpdatingState();

        if (debug.isActive()) debug.println(new StringBuffer("Received decided for ").append(poll).append(" from ").append(monitor).toString());

    // Do things only if the poll exists and is not obsolete.

        PollManager manager = (PollManager)ongoingPolls.get(poll);
        if (manager == null || manager.isObsolete())
        {
            if (debug.isActive()) debug.println(new StringBuffer("Ignoring decided message for ").append(poll).append(" from ").append(monitor).append(": obsolete or inexistent poll").toString());
            return;
        }

    // Mark agreement and decide

        manager.decided(monitor);

    // Now try to decide

        short decision = decide(poll, manager);
        if (decision == -1)
            return;

        if (debug.isActive()) debug.println(new StringBuffer("Decided ").append(decision).append(" for ").append(poll).append(" while handling decided from ").append(monitor).toString());
    }

    /**
     * decide() must not add or remove polls, because that would break this entrySet iteration.
     */
    private final synchronized void updateOngoingPolls()
    {

    // Try to decide all polls that are still open

        Set polls = ongoingPolls.entrySet();
        Iterator p = polls.iterator();
        while (p.hasNext())
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)p.next();
            PollManager manager = (PollManager)entry.getValue();
            if (manager.isObsolete())
                continue;
            String poll = (String)entry.getKey();
            short decision = decide(poll, manager);
            if (decision != -1 && debug.isActive())
                debug.println(new StringBuffer("Decided ").append(decision).append(" for ").append(poll).append(" while handling a change to the system state").toString());
        }
    }

    /**
     * Returns -1 while the poll is undecided. Otherwise it broadcasts the decision, announces a
     * win only for 1, and releases this elector's own election request.
     */
    private final synchronized short decide(String poll, PollManager manager)
    {

    // Nothing to do while the poll has no decision (-1)

        short decision = manager.decide(stoppedMembers);
        if (decision == -1)
            return -1;

    // Move the poll two rounds ahead and tell all others about the decision

        short round = manager.getRound();
        // The poll moves two rounds past the current one; for example, deciding in round 3
        // broadcasts goto(5).
        manager.gotoRound(myId, (short)(round + 2));
        sendToAll(new GotoMessage(myId, poll, (short)(round + 2)));
        manager.decided(myId);
        sendToAll(new DecidedMessage(myId, poll));
        theCitizen.announce(poll, decision == 1);
        if (poll.equals(myId))
            hasOngoingElectionRequest = false;

        return decision;
    }

    /* package */ final synchronized void electorUp(String electorName)
    {

    // Note whether this elector was not known as up before

        electorCameUp |= upMembers.add(electorName);
        downMembers.remove(electorName);
        unreachableMembers.remove(electorName);

        stoppedMembers.remove(electorName);
        notifyAll();

    // Record the member as updated

        if (updatingState)
            updatedMembers.add(electorName);

    // If not updating vote for new leadership immediately

        if (!updatingState && electorCameUp && !isInitialElection)
            requestElectionNoUpdate();

    // Report the elector as up to all others

        if (electorCameUp)
        {
            sendToAll(new ReportStateMessage(myId, electorName, true));
            // Cleared after the broadcast so the next newcomer is detected.
            electorCameUp = false;
        }
    }

    /* package */ final synchronized void electorDown(String electorName)
    {

    // Remove the elector from the known UP members;
    // an election is needed if it was there

        boolean needsElection = false;
        needsElection |= upMembers.remove(electorName);
        stoppedMembers.add(electorName);

    // Place the elector in the DOWN list
    // Don't override UNREACHABLE state

        if (!unreachableMembers.contains(electorName))
            needsElection |= downMembers.add(electorName);

        notifyAll();

    // Record the member as updated

        if (updatingState)
            updatedMembers.add(electorName);

    // Send a report message about the state of this elector

        sendToAll(new ReportStateMessage(myId, electorName, false));

    // Try to decide the ongoing polls with the new state

        updateOngoingPolls();

    // Then also start a new election if needed

        if (!updatingState && needsElection && !isInitialElection)
            requestElectionNoUpdate();
    }

    final String getId()
    {
        return myId;
    }

    /**
     * Not synchronized; it only cancels the timer and interrupts the monitor threads.
     */
    final void shutdown()
    {

    // Stop the election timer and the monitors

        electionRequester.cancel();
        for (Iterator e = members.iterator(); e.hasNext();)
        {
            ((ElectorMonitor)e.next()).interrupt();
        }
    }

    /**
     * Queues the message asynchronously on each monitor; effects on this elector are applied by
     * direct calls.
     */
    private final void sendToAll(Message message)
    {
        for (Iterator electors = members.iterator(); electors.hasNext();)
            ((ElectorMonitor)electors.next()).send(message);
    }

    private final void sendToAllBut(Message message, Set exclude)
    {
        assert exclude != null;

    // Dispatch the message to each monitor not excluded

        for (Iterator electors = members.iterator(); electors.hasNext();)
        {
            ElectorMonitor monitor = (ElectorMonitor)electors.next();
            if (exclude.contains(monitor.getElectorName()))
                continue;

            monitor.send(message);
        }
    }

    /**
     * Linear search; throws IllegalArgumentException for an unknown name.
     */
    private final ElectorMonitor getElectorMonitor(String name)
    {

    // Find the registered elector for specified name

        Iterator electors = members.iterator();
        while (electors.hasNext())
        {
            ElectorMonitor theElector = (ElectorMonitor)electors.next();
            if (theElector.getElectorName().equals(name))
                return theElector;
        }

        throw new IllegalArgumentException(new StringBuffer("Unable to find monitor for elector ").append(name).toString());
    }

    /**
     * During a refresh it goes through electorUp so the sender counts as reported. Otherwise the
     * state changes silently and only electorCameUp records the newcomer.
     */
    private final synchronized void pingedBy(String monitor)
    {

    // Report if someone is alive that wasn't known before
    // update notification flags

        if (updatingState)
        {
            if (!upMembers.contains(monitor))
                info.println(new StringBuffer("Elector ").append(monitor).append(" is up").toString());
            electorUp(monitor);
        }
        else
        {

        // Update the state silently

            electorCameUp |= upMembers.add(monitor);
            downMembers.remove(monitor);
            unreachableMembers.remove(monitor);
            stoppedMembers.remove(monitor);
        }
    }

    private final void initialize()
    {

    // Establish member defaults

        updatingState = false;
        electorCameUp = false;
        isInitialElection = true;
        // A daemon timer, so a pending delayed election does not keep the JVM alive.
        electionRequester = new Timer(true);
    }


// Constructors

    public ElectorImpl(String gr, Citizen person, List monitorList)
    {
        // All state must be set up before the loop below starts monitors, whose callbacks can
        // arrive immediately.
        initialize();
        assert person != null;
        assert monitorList != null && monitorList.size() > 0;

    // Keep references to other objects used

        theCitizen = person;

    // Prepare the identification stuff and debugger

        myId = person.getId();
        members = monitorList;
        debug = LogWriter.getLogWriter(new StringBuffer("ProtocolManager-").append(myId).append(':').append(gr).toString(), (byte)10);
        info = LogWriter.getLogWriter(new StringBuffer("ProtocolManager-").append(myId).append(':').append(gr).toString(), (byte)20);
        error = LogWriter.getLogWriter(new StringBuffer("ProtocolManager-").append(myId).append(':').append(gr).toString(), (byte)50);

    // Establish the member state sets

        upMembers = new HashSet(monitorList.size());
        downMembers = new HashSet(monitorList.size());
        unreachableMembers = new HashSet(monitorList.size());
        stoppedMembers = new HashSet(monitorList.size());

    // Initialize data structures for ongoing polls and polling members

        ongoingPolls = new HashMap(monitorList.size());
        allMembers = new HashSet(monitorList.size() + 1);
        updatedMembers = new HashSet(allMembers.size());
        allMembers.add(myId);
        upMembers.add(myId);

    // Now place all others in the state table and kick-off monitoring

        for (Iterator electors = monitorList.iterator(); electors.hasNext();)
        {
            ElectorMonitor monitor = (ElectorMonitor)electors.next();

            allMembers.add(monitor.getElectorName());

        // Chain the monitor  with the local  protocol handler and launch it

            monitor.setProtocolHandler(this);
            monitor.start();
        }
    }
}
