package net.jalnero.smgt.gateway.nic.agent.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DirUtils;

/**
 * Subclasses supply the agent and the two report callbacks. This class caches what it has read in
 * curBindings, keyed by the entry name exactly as the directory returns it.
 */
public abstract class DirConnection{
  protected static LogWriter deb = LogWriter.getLogWriter("DirConnection",
    (byte) 10);
  protected static LogWriter err = LogWriter.getLogWriter("DirConnection",
    (byte) 50);
  protected static LogWriter info = LogWriter.getLogWriter("DirConnection",
    (byte) 20);

/*
 * Reference to the information that will give us geographical
 * and connection details about the directory server to which we can connect.
 */
  protected Properties theProperties;

/* Connection to the directory. */
  private DirContext dirContext;
/* Controls the kind of data that we are going to retrieve
 * from the directory
 */
  private SearchControls theSearchControls;

/*
 * The Base distinguished name to look for.
 */
  private String baseDN;

/*
 * The LDAP-style filter to use when searching in directory.
 */
  private String theSearchFilter;

/*
 * The data already read, keyed by entry name.
 */
  private Map curBindings;

/*
 * The listener who will be notified if anything in the directory changes.
 */
  private DataChangeListener myDirListener;
/*
 * The context on which the listener is registered.
 */
  private EventDirContext eventContext;
/*
 * Whether the connection to the directory is up.
 */
  private boolean isConnectionUp;

/**
 * Returns the names of the attributes that searches should retrieve.
 * @return names of the returning attributes.
 */
  private final String[] getReturningAttributes(int numDataTypes){
    // "key.attrNames" is required, and a null list from it raises a RuntimeException. The set
    // removes duplicates, so an attribute named as both key and value is requested once, and the
    // array order is not the property order.
    List keyAttrs = Util.
      readDelimitedProperty(theProperties.getProperty("key.attrNames"), ",");
    if(keyAttrs == null) throw new RuntimeException(
      "No returning key attributes were specified for this agent.");
    Set allAttrs = new HashSet();
    allAttrs.addAll(keyAttrs);
    // Value attributes are read only when numDataTypes is exactly 2. Any other count uses the key
    // attributes alone.
    if(numDataTypes == 2){
      List valAttrs = Util.
        readDelimitedProperty(theProperties.getProperty("value.attrNames"), ",");
      if(valAttrs == null) throw new RuntimeException("No returning value attributes" +
        " were specified for this agent.");
      allAttrs.addAll(valAttrs);
    }
    String[] attrs = new String[allAttrs.size()];
    allAttrs.toArray(attrs);
    return attrs;
  }

/**
 * This is used to construct the search controls that will be used
 * during directory lookups.
 * @param numDataTypes the number of data types.
 */
  private final void constructSearchControl(int numDataTypes){
/*
 * Find the list of attributes to return and the search scope.
 */
    String scopeStr = theProperties.getProperty("searchScope");
    // A non-numeric searchScope throws NumberFormatException. The value is a SearchControls scope
    // constant, and subtree scope is used when the property is absent.
    int scope = (scopeStr != null)?Integer.parseInt(scopeStr):SearchControls.SUBTREE_SCOPE;
    theSearchControls = new SearchControls();
    theSearchControls.setSearchScope(scope);
    String[] attrs = getReturningAttributes(numDataTypes);
    theSearchControls.setReturningAttributes(attrs);
    if(deb.isActive()){
      deb.println("Agent "+getAgent().getName() + " configured dir connection with " +
        "the following attributes; baseDN = " +
        baseDN + " filter= " + theSearchFilter + " search scope = " + scope +
        " returning attributes = " + Arrays.asList(attrs));
    }
  }

/*
 * Sets the directory access properties for this agent.
 * @param theProps informs us about how to connect to directory and about what
 * data is interesting for us.
 */
  public void init(Properties theProps, int numDataTypes){
    theProperties = theProps;
/* Normalize the directory properties. */
    DirUtils.normalizeProperties(theProperties);
/*
 * Connect to the directory.
 */
    try{
/*
 * Close any old connection and clean up other structures.
 */
      close();
      // Opening the context can fail with a NamingException, which is rethrown below as a
      // RuntimeException.
      dirContext = new InitialDirContext(theProperties);
/*
 * Find the base DN and the search filter, then build the search controls.
 */
      baseDN = theProperties.getProperty("baseDN");
      // With no filter configured, every entry under baseDN matches.
      theSearchFilter = theProperties.getProperty("searchFilter","(objectclass=*)");
      // Must run after baseDN and the filter are set, because it logs them.
      constructSearchControl(numDataTypes);
    }
    catch(NamingException e){
      throw new RuntimeException(
        "Unable to connect to directory due to " + e,e);
    }
  }

/**
 * Performs the initial directory read and sets up a listener for future relevant events.
 */
  public void loadData(){
    // The full snapshot is reported before the listener is registered.
    loadDataFromDir();
    createDirListener();
  }

/**
 * Configures the directory event system.
 */
  protected void createDirListener(){
    try{
      if(isEventingEnabled()){
        // A listener kept from an earlier call is removed first, from the context it was registered
        // on, so it is never registered twice. It is then re-added with the current base, filter
        // and controls.
        if(myDirListener != null && eventContext != null){
          eventContext.removeNamingListener(myDirListener);
        }
        else{
          myDirListener = new DataChangeListener();
        }
        // The cast throws ClassCastException if the provider's context does not support events.
        eventContext = (EventDirContext) dirContext.lookup("");
        // Uses the same base, filter and controls as the initial search, so events cover the same
        // set of entries.
        eventContext.addNamingListener(baseDN, theSearchFilter, theSearchControls, myDirListener);
        if(deb.isActive()){
          deb.println("Agent " + getAgent().getName() +
            " successfully configured  a directory listener.");
        }
      }
      else{
        if(deb.isActive()){
          deb.println("No directory listener was configured for agent " + getAgent().getName()+
            '.');
        }
      }
    }
    catch(NamingException e){
      throw new RuntimeException("Unable to configure the directory eventing system",e);
    }
  }

/**
 * Provides the absolute distinguished name corresponding to a
 * directory data entry.
 * @param searchResult contains entry read from the directory.
 * @return distinguished name for the entry.
 */
  protected String getAbsoluteDN(SearchResult searchResult){
    String name = searchResult.getName();
    // A relative name gets baseDN appended. For example "cn=a" with baseDN "o=x" gives "cn=a,o=x".
    if(searchResult.isRelative()) return (name.length() == 0) ? baseDN : name + ',' + baseDN;
    else return name;
  }

/**
 * Should be called when new entries are created or existing entries are
 * modified. Reports the data using this agent.
 *
 * @param searchResult the data associated with the new entry.
 * @exception NamingException is thrown when reporting of data
 * fails.
 */
  private final void reportNewData(SearchResult searchResult)
      throws NamingException{
    if(deb.isActive()){deb.
      println("Reporting new data for agent " + getAgent().getName() +
        " entry = " + searchResult.getName() +
        " with the following attributes: " + searchResult.getAttributes().toString());}
    // The cache is updated before the subclass callback, so the entry stays cached even if
    // reporting fails.
    curBindings.put(searchResult.getName(),searchResult);
    Attributes attrs = searchResult.getAttributes();
    String dn = getAbsoluteDN(searchResult);
    reportNewData(dn,attrs);
  }

/**
 * Should be called when any existing entry is
 * modified. Reports the data using this agent.
 *
 * @param oldSearchResult originalvalue of the data associated with the new entry.
 * @param newSearchResult new value of the data associated with the entry.
 * @exception NamingException is thrown when reporting of data
 * fails.
 */
  private final void reportModifiedData(
    SearchResult oldSearchResult, SearchResult newSearchResult)
      throws NamingException{
    Attributes newAttrs = newSearchResult.getAttributes();
    if(oldSearchResult != null){
      Attributes oldAttrs = oldSearchResult.getAttributes();
/*
 * Nothing to report if the attributes did not change.
 */
      if(oldAttrs.equals(newAttrs)) return;
/*
 * Silently forget about data from the old entry before reporting the new one.
 */
      reportDeletedData(oldSearchResult,false);
    }
    else{
      // An entry not seen before is handled as a plain addition.
      if(deb.isActive()){
        deb.println("Agent " + getAgent().getName() +
          " received a modification event about an entry " +
          newSearchResult.getName() +
          ". Entry was not known by this agent before. No delete event will be sent.");
      }
    }
    reportNewData(newSearchResult);
  }

/**
 * Should be called when entries are deleted. Reports the data event using
 * this agent.
 *
 * @param searchResult the data associated with the deleted entry.
 * @param notify when true, other agents are notified about this data deletion.
 * Otherwise, data is deleted silently.
 * @exception NamingException is thrown when reporting of data
 * fails.
 */
  private final void reportDeletedData(SearchResult searchResult, boolean notify)
      throws NamingException{
    if(deb.isActive()){deb.
      println("Reporting deleted data for agent " + getAgent().getName() +
        " entry = " + searchResult.getName() +
        " with the following attributes: " + searchResult.getAttributes().toString());}
    curBindings.remove(searchResult.getName());
    Attributes attrs = searchResult.getAttributes();
    String dn = getAbsoluteDN(searchResult);
    reportDeletedData(dn,attrs,notify);
  }

/**
 * Should be called at initialization time. Will make sure that the
 * agent is aware of all available data when it starts.
 */
  private final void loadDataFromDir(){
    // Entries dropped by the reset are not passed to reportDeletedData.
    if(curBindings.size() > 0){
      curBindings.clear();
    }
    NamingEnumeration resultSet = null;
    try{
      resultSet =
        dirContext.search(baseDN, theSearchFilter, theSearchControls);
      while(resultSet.hasMore()){
        // A failure on one entry is logged and the loop goes on to the next.
        try{
          reportNewData((SearchResult) resultSet.next());
        }
        catch(Exception e){
          err.println("Error reading objects from directory due to: " + e);
        }
      }
    }
    catch(CommunicationException e){
      isConnectionUp = false;
      throw new RuntimeException("Lost connection to directory.",e);
    }
    catch(Exception e){
      err.println("Error reading objects from directory due to: " + e);
    }
    finally{
      if(resultSet != null){
        try{
          resultSet.close();
        }
        catch(NamingException e){
          err.println("Error closing directory search results due to: " + e);
        }
      }
    }
  }

/**
 * Called to close the connection to the directory.
 */
  public void close(){
    try{
      if(eventContext != null){eventContext.close(); eventContext = null;}
      if(dirContext != null){dirContext.close();}
      myDirListener = null;
    }
    catch(NamingException e){
      err.println("Failed during disconnecting from the directory due to " + e);
    }
  }

/**
 * Returns true if directory eventing is enabled for this
 * server.
 * @return true if eventing is enabled.
 */
  private final boolean isEventingEnabled(){
    String enableEvents = theProperties.getProperty(
      "net.jalnero.smgt.des.enable_eventing");
    boolean eventingEnabled = false;
    if(enableEvents != null){
      // Only "true", in any case, enables eventing. Any other value, or no property, leaves it
      // off.
      eventingEnabled = new Boolean(enableEvents).booleanValue();
    }
    return eventingEnabled;
  }

/**
 * Used to detect if the configuration change will require
 * a reload of data.
 * @param ev the configuration change event.
 * @return true if reload is required.
 */
  protected boolean isReloadRequired(ConfigEvent ev){
    boolean reloadRequired = false;
    // A change to any of these seven properties alters what is searched or how it is processed.
    // Other changes need no reload.
    if(
      Util.hasPropertyChanged(ev,"key.attrNames") ||
      Util.hasPropertyChanged(ev,"key.processor.classname") ||
      Util.hasPropertyChanged(ev,"value.attrNames") ||
      Util.hasPropertyChanged(ev,"value.processor.classname") ||
      Util.hasPropertyChanged(ev,"searchScope") ||
      Util.hasPropertyChanged(ev,"searchFilter") ||
      Util.hasPropertyChanged(ev,"baseDN")
    )reloadRequired = true;//We need to do a data reload.
    return reloadRequired;
  }

/**
 * Should return the agent that is actively using this connection
 * to talk to the directory.
 * @return HostedAgent the user of this connection object.
 */
  protected abstract HostedAgent getAgent();

/**
 * Tests if the connection to the underlying data source is still up.
 * @return true if it is up.
 */
  public boolean connectedToDataSource(){
    // Set true in the constructor and cleared only by a communication failure in loadDataFromDir.
    return isConnectionUp;
  }

/**
 * Returns the number of entries currently known.
 * @return the number of known entries.
 */
  public int getDataSize(){
    return curBindings.size();
  }

/**
 * Should be overriden by subclasses. Report new data to the
 * agent.
 * @param dn the absolute distinguished name of an entry in the directory.
 * @param attrs the attributes that we get corresponding to the
 * entry that we found in directory.
 */
  protected abstract void reportNewData(String dn, Attributes attrs);

/**
 * Should be overriden by subclasses. Reports deleted data. Allows
 * an agent subclass to specify whether deletion should produce
 * a data event or whether deletion should occur silently.
 * @param notify if true, a deletion event will also be reported.
 * Otherwise, deletion will occur silently.
 * @param dn the absolute distinguished name of an entry in the directory.
 * @param attrs the attributes that we get corresponding to the
 * entry that we found in directory.
 */
  protected abstract void reportDeletedData(String dn, Attributes attrs, boolean notify);

/*
 * Initializes the instance fields.
 */
  private final void initFields(){
    // The cache must exist before init or loadData run, which is why the constructor calls this.
    curBindings = Collections.synchronizedMap(new HashMap());
    myDirListener = null;
    isConnectionUp = true;
  }

  public DirConnection(){
    initFields();
  }

  private class DataChangeListener implements NamespaceChangeListener,
      ObjectChangeListener{
    public void namingExceptionThrown(NamingExceptionEvent evt){
      err.println(
        "HostedAgent.DataChangeListener failed to " +
        "perform notification due to " +
        evt.getException());
    }
    public void objectAdded(NamingEvent evt){
      SearchResult result = (SearchResult) evt.getNewBinding();
      if(deb.isActive()){
        deb.println("Agent "+getAgent().getName() +
          " DataChangeListener received an addition notification. ");
      }
      try{
        reportNewData(result);
      }
      catch(Exception e){
        err.println("Agent " + getAgent().getName() +
          " DataChangeListener failed to handle addition notification due to:" + e);
      }
    }
    public void objectChanged(NamingEvent evt){
      SearchResult newResult = (SearchResult) evt.getNewBinding();
      // The old value is looked up by the new binding's name. A null result makes
      // reportModifiedData treat the entry as new.
      SearchResult oldResult = (SearchResult) curBindings.get(newResult.getName());
      if(deb.isActive()){
        deb.println("Agent "+getAgent().getName() +
          " DataChangeListener received a modification notification.");
      }
      try{
        reportModifiedData(oldResult,newResult);
      }
      catch(Exception e){
        err.println("Agent " + getAgent().getName() +
          " DataChangeListener failed to handle modification notification due to:" + e);
      }
    }
    public void objectRemoved(NamingEvent evt){
      SearchResult result = (SearchResult) evt.getOldBinding();
      if(deb.isActive()){
        deb.println("Agent "+getAgent().getName() +
          " DataChangeListener received a remove notification.");
      }
      try{
        // Removals notify other agents, unlike the silent delete used inside a modification.
        reportDeletedData(result,true);
      }
      catch(Exception e){
        err.println("Agent " + getAgent().getName() +
          " DataChangeListener failed to handle remove notification due to:" + e);
      }
    }
    /**
     * Renames are only logged, so the cache keeps the entry under its old name.
     */
    public void objectRenamed(NamingEvent evt){
      if(deb.isActive()){
        deb.println("Agent "+getAgent().getName() +
          " DataChangeListener received a rename notification. " +
          "Operation NOT supported.");
      }
    }
  }
}
