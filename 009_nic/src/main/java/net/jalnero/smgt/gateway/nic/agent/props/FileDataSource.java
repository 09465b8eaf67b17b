package net.jalnero.smgt.gateway.nic.agent.props;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.agent.active.NicDataSource;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DirUtils;

/**
 * A File based data source used with Agent Utilities.
 */
public class FileDataSource implements NicDataSource {     
   private static final LogWriter deb = 
                LogWriter.getLogWriter("HostedAgent.FileDataSource", 
                                       (byte) 10);    
    
   private Properties theProperties;
   private ConfigMgr  myConfigMgr;
   private String[]   filenames;
   private String     namespace;
   private boolean    reverseValues;
   private PropertiesAgent myAgent;
   private int        size;
   private boolean    isConnectionUp;

   /**
    * A regular config listener.
    */
    private class DataChangeListener implements ConfigListener {
       /**
        * Added, modified and deleted sets are handled in that order. A null or empty set is
        * skipped, so an event with no changes reports nothing.
        */
       public void configChanged(ConfigEvent e){
          if (deb.isActive()){
              deb.println("Agent "+ myAgent.getName() +
                          " DataChangeListener received a change "+
                          "notification. ");
          }

          if (e.getAddedProps() != null && e.getAddedProps().size() != 0){
              reportNewData(e.getAddedProps(), e.getConfig());
          }    

          if (e.getModifiedProps() != null && e.getModifiedProps().size() != 0){
              reportModifiedData(e.getModifiedProps(), e.getConfig(), e.getPreviousConfig());
          }             

          if (e.getDeletedProps() != null && e.getDeletedProps().size() != 0){
              reportDeletedData(e.getDeletedProps(), e.getPreviousConfig());
          }
       }
    }

    /**
     * NicDataSource implementation.
     */
    public void init(ActiveAgent anAgent, Properties aProps) {
        theProperties = aProps;
        myAgent = (PropertiesAgent)anAgent;

        // Normalize the properties before any of them is read below.
        DirUtils.normalizeProperties(theProperties);			
        
        List fnames = Util.readDelimitedProperty(PropertiesAgentConstants.AG_DATASOURCE_PR,
                                                 theProperties);           
        // An agent with no data source cannot load anything, so init fails instead of leaving
        // filenames unset.
        if (fnames == null || fnames.size() == 0){
            throw new RuntimeException("No data source was specified for "+
                                       "agent " + anAgent.getName());
        }
        
        filenames = normalizeDataSource(fnames);
        reverseValues = false;

        String reverseStr = theProperties.getProperty(PropertiesAgentConstants.AG_REVERSE_VALUES_PR);
        if (reverseStr != null){
            // Boolean.valueOf is true only for "true" in any case; any other text leaves values
            // unswapped.
            reverseValues = Boolean.valueOf(reverseStr).booleanValue();
        }

        namespace = theProperties.getProperty(PropertiesAgentConstants.AG_NAMESPACE_PR, 
                                              PropertiesAgentConstants.AG_NAMESPACE_DEFAULT);
    }

    /**
     * Checks that all data source locations specified in the configuration are in valid
     * syntax.
     * @param aFnames
     */
    private final String[] normalizeDataSource(List aFnames){
        // A file URL becomes an absolute path; for example "file:/data/a.properties" gives
        // "/data/a.properties". A plain name like "a.properties" has no protocol, so new URL
        // throws MalformedURLException and the name is kept as given. Any other protocol is
        // rejected.
        String[] normalized = new String[aFnames.size()]; 
        int i = 0;
        
        for (Iterator it = aFnames.iterator(); it.hasNext();){
            String fname = (String) it.next();
            try{
                URL url = new URL(fname);
                if ("file".equals(url.getProtocol())){
                  File f = new File(url.getPath());
                  normalized[i++] = f.getAbsolutePath();
                }
                else {
                  // Sends non-file URLs to the generic catch below, which turns them into a
                  // RuntimeException naming the entry.
                  throw new Exception();
                }
            }
            catch (MalformedURLException ex){
                normalized[i++] = fname;
            }
            catch (Exception ex){
                  throw new RuntimeException("Invalid data source " + fname + 
                                             " was specified for agent " + 
                                             myAgent.getName());
            }                
        }
            
        return normalized;        
    }


    /**
     * Loads data into the agent.
     */
    public void loadData(){
       // Destroy any earlier manager first, so a reload replaces the old files and listener
       // instead of adding to them.
       if (myConfigMgr != null){
           myConfigMgr.destroy();
       }

       try{
           // Marked up before the attempt and set back to false only on failure. size restarts at
           // 0 because entries are counted again from the listener's reports.
           isConnectionUp = true;
           size = 0;
           myConfigMgr = ConfigMgrFactory.getConfigMgr(filenames);
           myConfigMgr.registerConfigListener(namespace, 
                                              new DataChangeListener(), 
                                              true);
       }
       catch (ConfigUnavailableException ex){
              isConnectionUp = false;
              throw new RuntimeException("Unable to load data due to " + ex);
       }
    }
    
    /**
     * Creates Nic objects out of new property keys and values and sends 
     * them to PropertiesAgent. 
     * 
     * @param propNames set of new property names.
     * @param props - Properties object that contains the actual data
     */
    private final void reportNewData(Set propNames, 
                                           Properties props){
         if (deb.isActive()){
             deb.println("Reporting new data for agent " + myAgent.getName() +
                         ". New property names = " + propNames);
         }

         // With reverseValues the file's value is reported as the key. When the agent has a single
         // data type, only the key is passed on.
         for (Iterator it = propNames.iterator(); it.hasNext();){
             String key = (String) it.next();
             String value = props.getProperty(key);

             if (reverseValues){
                 String temp = key;
                 key = value;
                 value = temp;
             }
             
             // Counts every entry handed to the agent, including any the agent later drops as
             // invalid.
             size++;
             if (myAgent.getNumOfDataTypes() == 1){
                 myAgent.reportNewData(key);
             }
             else{
                 myAgent.reportNewData(key, value);
             }
         }
    }

    /**
     * Creates Nic objects out of new and old property keys and values pairs and 
     * sends them to PropertiesAgent. 
     * 
     * @param propNames set of modified property names.
     * @param newProps - Properties object that contains the new key-value pairs.
     * @param oldProps - Properties object that contains the old key-value pairs.
     */
    private final void reportModifiedData(Set propNames, 
                                                Properties newProps, 
                                                Properties oldProps){
         // A modification is sent as a delete of the old pair and then an add of the new one. With
         // no previous config, only the add is sent.
         if (oldProps != null){
             reportDeletedData(propNames, oldProps);
         }
         reportNewData(propNames, newProps);
    }

    /**
     * Creates Nic objects out of old property keys and values and sends 
     * them to PropertiesAgent.
     * 
     * @param propNames set of old property names.
     * @param oldProps - Properties object that contains the actual data
     */
    private final void reportDeletedData(Set propNames, 
                                               Properties oldProps){
       if (deb.isActive()){
           deb.println("Reporting deleted data for agent " + myAgent.getName() +
                       ". Deleted property names = " + propNames);
       }

       for (Iterator it = propNames.iterator(); it.hasNext();){
            String key = (String) it.next();
            String value = oldProps.getProperty(key);
            if (reverseValues){
               String temp = key;
               key = value;
               value = temp;
            }
            
            // Keeps size in step with reportNewData; each deleted name lowers it by one.
            size--;
            if (myAgent.getNumOfDataTypes() == 1){
                myAgent.reportDeletedData(key);
            }
            else{
                myAgent.reportDeletedData(key, value);
            }
       }
    }
    
    /**
     * Disconnects from file. 
     */
    
    public void close() {
        if (myConfigMgr != null){
           myConfigMgr.destroy();
           // Cleared so a second close does nothing and loadData has no manager to destroy.
           myConfigMgr = null;
        }
    }

    /**
     * Checks whether configuration file reload is required.
     * 
     * @param ev the configuration change event
     * @return true if the reload is required, false otherwise
     */
    private final boolean isReloadRequired(ConfigEvent ev){
        boolean changed = false;

        // Only a change to the data source, reverseValues or namespace setting needs the files
        // reloaded.
        if (Util.hasPropertyChanged(ev, PropertiesAgentConstants.AG_DATASOURCE_PR) ||
            Util.hasPropertyChanged(ev, PropertiesAgentConstants.AG_REVERSE_VALUES_PR) || 
            Util.hasPropertyChanged(ev, PropertiesAgentConstants.AG_NAMESPACE_PR)){
            changed = true;
        }

        return changed;
    }

    /**
     * Re-initializes this data source from the changed configuration.
     * 
     * @param ev the configuration change event
     * @param agentReloadReq true if PropertiesAgent requires the data reload,
     * false otherwise
     * 
     * @return true if this object requires the data reload, false otherwise.
     */
    public boolean configChanged(ConfigEvent ev, boolean agentReloadReq){
        boolean reloadRequired;

        // Settings are re-read from the new config even when no reload follows. This throws if the
        // data source is now missing.
        init(myAgent, ev.getConfig());            
            
        reloadRequired = 
              isReloadRequired(ev) || agentReloadReq;
        return reloadRequired;
    }
    
    /**
     * Checks whether this data source is currently connected.
     * 
     * @return true if connected, false otherwise
     */
    public boolean connectedToDataSource(){
        return isConnectionUp;
    }

    /**
     * Returns the number of reported data entries.
     * 
     * @return the data size
     */
    public int getDataSize(){
        return size;
    }

    private final void initDefaults(){
       reverseValues = false;
       size = 0;
       isConnectionUp = true;
    }


    /**
     * Default constructor for instantiation
     */
    public FileDataSource() {
        initDefaults();
    }
}
