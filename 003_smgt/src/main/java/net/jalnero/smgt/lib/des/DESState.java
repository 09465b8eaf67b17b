package net.jalnero.smgt.lib.des;

/**
 *  DESState manages the DES state information. It also provides methods by which
 * the state is changed.
 *
 */
public interface DESState {

    // - To be called upon completion of a read operations such that number of
    // reads is incremented. timetaken argument should be the millisecond the
    // call took to complete.
    // param: millisecond the operations took to complete
    public void newReadOperation(long timetaken);

    // - To be called upon completion of a add operations such that number of
    // writes is incremented. timetaken argument should be the millisecond the
    // call took to complete
    // param: millisecond the operations took to complete
    public void newAddOperation(long timetaken);

    // - To be called upon completion of a modify operations such that number of
    // writes is incremented. timetaken argument should be the millisecond the
    // call took to complete
    // param: millisecond the operations took to complete
    public void newModifyOperation(long timetaken);

    // - To be called upon completion of a delete operations such that number of
    // writes is incremented. timetaken argument should be the millisecond the
    // call took to complete
    // param: millisecond the operations took to complete
    public void newDeleteOperation(long timetaken);

    // - To be called when an event is sent out such that the number of sent
    // events is incremented. this is to calculate the number of events a
    // client received.
    public void eventSent(int numberOfEvents);

    // - To be called when DES has connected to a directory, and this will
    // reflect that information in it's state.
    public void dirConnected(String host, boolean primarydir);

    // - To be called when DES has detected a disconnect to a directory that it
    // was connected to.
    public void dirLost(String host, boolean primarydir);

    // - To be called when the DES has lost the all the directories that it
    // intended to connect to.
    public void lostAll();

    // - To be called when we know the id of the connection
    public void setId(String id);

    public int getNumReads();
    public int getNumWrites();

    public int getNumSentEvents();

    public int getNumDroppedEvents();

    public int getAvgReadTime();

    public int getAvgWriteTime();

    public String getDirHost();

    public int getDirPort();
    
    /**
     * null when there is no directory type. DESMIData reports this as NONE, true as PRIMARY and
     * false as BACKUP.
     */
    public Boolean getDirType();

    public String getDirTypeStr();

    public String getConnectionId();

    public int getLastPrimaryRestoreTime();

    public int getLastDirConnFailureTime();

    public int getEventQueueLength();

    /**
     * Sets the MIProxy that this state reports to.
     */
    public void setMIProxy( MIProxy proxy );
}
