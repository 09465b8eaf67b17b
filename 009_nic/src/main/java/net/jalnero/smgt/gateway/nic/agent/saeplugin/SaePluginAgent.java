/*
 * Runs an agent that turns SSP plugin events into key/value DataPairs, either hosted by an
 * AgentHost or started on its own through main. initialize validates the configuration and builds
 * an event filter, key and value attribute lists and their processors. It then starts eventing
 * through an accessor that shares or does not share events. obtainData runs each incoming plugin
 * event through that filter and those processors. Listener registration, data size and dump, and
 * subscriber lookup are delegated to the accessor's eventing system. VR clear events are handled
 * in both directions: notify resets VRs locally, and resetVrs queues a CLEAR push to remote
 * agents.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.agent.AgentUtil;
import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.agent.passive.PassiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.data.Vr;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.AgentHost;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogInitException;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;

public final class SaePluginAgent extends PassiveAgent implements HostedAgent, SaePluginAgentConstants, NicDataProducer, PushHandler
{
   /**
    * Filled only by main, in standalone mode, so the shutdown hook can stop every agent it
    * started.
    */
   private static List activeAgents;
   private static StandaloneConfigHandler confHandler;
   private AgentHost theHost;
   private PersistentEventingAccessor evAccessor;
   private PluginEventFilter evFilter;
   private PluginAttribute[] keyPluginAtt;
   private PluginAttribute[] valPluginAtt;
   private PluginAttributeProcessor keyProcessor;
   private PluginAttributeProcessor valProcessor;
   private boolean handleInterfaceEvent = false;

   /**
    * super.initialize runs first because later steps use inherited state: configProps in
    * instantiateAttrProcessor, confMan in initializeEventing and templatePair for the processors.
    * Eventing is started last, once the filter and both processors that obtainData relies on are
    * in place.
    */
   public final void initialize(AgentHost aHost, String aAgentName, Properties aConfig, ConfigMgr aConfigMan)
   {
      super.initialize(aHost, aAgentName, aConfig, aConfigMan);
      this.theHost = aHost;
      SaePluginAgent.checkProperties(aConfig);
      // Only the exact text "true", ignoring case, selects the sharing accessor; any other value
      // selects the non-sharing one.
      if (Boolean.valueOf(aConfig.getProperty("eventSharingEnabled")).booleanValue())
         this.evAccessor = new AltruistEventAccessor();
      else
         this.evAccessor = new EgoistEventAccessor();
      String temp = aConfig.getProperty("pluginEventType");
      this.handleInterfaceEvent = "Interface".equalsIgnoreCase(temp);
      temp = aConfig.getProperty("eventFilter");
      try
      {
         // An absent or empty filter becomes "(*)".
         if (temp == null || temp.length() == 0)
            temp = "(*)";
         this.evFilter = new PluginEventFilter(temp, this.handleInterfaceEvent);
      }
      catch (FilterSyntaxError x)
      {
         throw new IllegalArgumentException(new StringBuffer("Wrong event filter format ").append(x).toString());
      }
      // The key and value attribute lists come from comma-separated names, and each list gets its
      // own processor aimed at the matching template type.
      List templ = Util.readDelimitedProperty(aConfig.getProperty("key.pluginAttributeNames"), ",");
      this.keyPluginAtt = SaePluginAgent.getPluginAttributes(templ);
      this.keyProcessor = this.instantiateAttrProcessor("key.processor.classname", this.keyPluginAtt, templatePair.getKey());
      templ = Util.readDelimitedProperty(aConfig.getProperty("value.pluginAttributeNames"), ",");
      this.valPluginAtt = SaePluginAgent.getPluginAttributes(templ);
      this.valProcessor = this.instantiateAttrProcessor("value.processor.classname", this.valPluginAtt, templatePair.getValue());
      this.evAccessor.initializeEventing(aConfig, this, this.confMan);
   }

   /**
    * Keeps the order of the configured names, so attrs[0] is the first name listed.
    */
   private static final PluginAttribute[] getPluginAttributes(List attribNames)
   {
      PluginAttribute[] attrs = new PluginAttribute[attribNames.size()];
      int i = 0;
      Iterator it = attribNames.iterator();
      while (it.hasNext())
         attrs[i++] = SaePluginAgent.getPluginAttribute(it.next().toString());
      return attrs;
   }

   /**
    * Looks the name up as a public static field of the PluginAttribute class and caches the class
    * in pluginAttributeClass after the first lookup. An unknown name becomes an
    * IllegalArgumentException, which aborts initialize.
    */
   private static final PluginAttribute getPluginAttribute(String aAttName)
   {
      try
      {
         // The array type name is loaded with asClass false, so classForName returns its component
         // type, PluginAttribute itself.
         Class c = pluginAttributeClass != null ? pluginAttributeClass
            : (pluginAttributeClass = SaePluginAgent.classForName("[Lnet.jalnero.smgt.sae.sspPlugin.PluginAttribute;", false));
         return (PluginAttribute) c.getField(aAttName).get(null);
      }
      catch (IllegalAccessException ignored)
      {
         return null;
      }
      catch (NoSuchFieldException x)
      {
         throw new IllegalArgumentException(new StringBuffer("Plugin attribute ").append(aAttName).append(" does not exist").toString());
      }
   }

   /**
    * Gathers every missing property into one message before throwing, so a config lacking
    * networkDataTypes and pluginNamingCtx reports both at once.
    */
   private static final void checkProperties(Properties aConfig)
   {
      StringBuffer buf = new StringBuffer("Missing mandatory properties: ");
      boolean ok = true;
      // eventDbFilename is only required when stateSyncEnabled is not true.
      if (aConfig.getProperty("eventDbFilename") == null && !Boolean.valueOf(aConfig.getProperty("stateSyncEnabled")).booleanValue())
      {
         buf.append("eventDbFilename").append(' ');
         ok = false;
      }
      if (aConfig.getProperty("networkDataTypes") == null)
      {
         buf.append("networkDataTypes").append(' ');
         ok = false;
      }
      if (aConfig.getProperty("key.pluginAttributeNames") == null)
      {
         buf.append("key.pluginAttributeNames").append(' ');
         ok = false;
      }
      if (aConfig.getProperty("value.pluginAttributeNames") == null)
      {
         buf.append("value.pluginAttributeNames").append(' ');
         ok = false;
      }
      if (aConfig.getProperty("eventSharingEnabled") == null)
      {
         buf.append("eventSharingEnabled").append(' ');
         ok = false;
      }
      // redundancyCommunity is only required when state sync is off and pluginMirroringEnabled is
      // true.
      if (aConfig.getProperty("redundancyCommunity") == null && !Boolean.valueOf(aConfig.getProperty("stateSyncEnabled")).booleanValue())
      {
         String temp = aConfig.getProperty("pluginMirroringEnabled");
         if (temp != null && Boolean.valueOf(temp).booleanValue())
         {
            buf.append("redundancyCommunity").append(' ');
            ok = false;
         }
      }
      if (aConfig.getProperty("pluginNamingCtx") == null)
      {
         buf.append("pluginNamingCtx").append(' ');
         ok = false;
      }
      if (!ok)
         throw new IllegalArgumentException(buf.toString());
   }

   public final void shutdown(boolean sendClear)
   {
      super.shutdown(sendClear);
      // evAccessor is still null if initialize threw before choosing an accessor.
      if (this.evAccessor != null)
         this.evAccessor.shutdownEventing(this);
      SaePluginAgent.info.println(new StringBuffer("Agent ").append(this.agentName).append(" shutdown concluded").toString());
   }

   /**
    * Subscriber lookup goes to the eventing system under this agent's name, and any IOException is
    * reported as UnavailableException.
    */
   protected final DataPair[] resolveKey(DataPair input) throws SourceNotFoundException, UnavailableException, DataCorruptedException, NotSupportedException
   {
      try
      {
         return this.evAccessor.getEventingSystem().getSubscriberInfo(this.agentName, input);
      }
      catch (IOException x)
      {
         throw new UnavailableException(new StringBuffer("Problem accessing subscriber information due to ").append(x).toString());
      }
   }

   public final void configChanged(ConfigEvent e)
   {
      super.configChanged(e);
      Properties newprops = e.getConfig();
      // Only an added or modified stateSyncBulkSize is acted on. A value of "200" sets the bulk
      // size to 200, "0" is accepted, and "-5" or "abc" is logged while the current size is kept.
      if (e.getAddedProps().contains("stateSyncBulkSize") || e.getModifiedProps().contains("stateSyncBulkSize"))
         try
         {
            int bulkNum = Integer.parseInt(newprops.getProperty("stateSyncBulkSize"));
            if (bulkNum < 0)
               this.error
                  .println(new StringBuffer("Property stateSyncBulkSize has wrong format: keeping previous value of ").append(this.evAccessor.getEventingSystem().getEventBulkNum()).toString());
            else
               this.evAccessor.getEventingSystem().setEventBulkNum(bulkNum);
         }
         catch (NumberFormatException ex)
         {
            this.error.println(new StringBuffer("Property stateSyncBulkSize has wrong format: keeping previous value of ").append(this.evAccessor.getEventingSystem().getEventBulkNum()).toString());
         }
   }

   /**
    * Standalone entry point. It reads the bootstrap "/" config for saeagent.hostname and then
    * "/hosts/<host>" for the agent list. Logging is initialized, and each agent is created, wired
    * and started on its own thread. Every fatal setup failure exits with status 2.
    */
   public static final void main(String[] args)
   {
      ConfigMgr confman = null;
      String hostName = null;
      List agents = null;
      try
      {
         confman = ConfigMgrFactory.getConfigMgr();
         Properties props = confman.getConfig("/");
         hostName = props.getProperty("saeagent.hostname");
         if (hostName == null)
         {
            SaePluginAgent.error.println("Bootstrap configuration does not have the saeagent.hostname property defined");
            System.exit(2);
         }
         props = confman.getConfig(new StringBuffer("/hosts/").append(hostName).toString());
         agents = AgentUtil.readDelimitedProperty(props.getProperty("agent"), ",");
         if (agents == null)
         {
            SaePluginAgent.error.println(new StringBuffer("Host ").append(hostName).append(" configuration does not have the agent property defined").toString());
            System.exit(2);
         }
      }
      catch (ConfigUnavailableException x)
      {
         SaePluginAgent.error.println(new StringBuffer("FATAL: Configuration not available due to ").append(x).toString());
         System.exit(2);
      }
      try
      {
         Log.init(confman, new StringBuffer("/hosts/").append(hostName).toString());
      }
      catch (LogInitException x)
      {
         SaePluginAgent.error.println(new StringBuffer("FATAL: Problem initializing logfiles: ").append(x).toString());
         System.exit(2);
      }
      SaePluginAgent.confHandler = new StandaloneConfigHandler(confman);
      SaePluginAgent.info.println("Initiating Agent in standalone mode");
      SaePluginAgent.info.println(new StringBuffer("Agent host name: ").append(hostName).toString());
      SaePluginAgent.info.println(new StringBuffer("Hosted agents: ").append(agents).toString());
      try
      {
         if (SaePluginAgent.debug.isActive())
            SaePluginAgent.debug.println("Initializing the data factory");
         NetworkDataFactory.initialize();
         if (SaePluginAgent.debug.isActive())
            SaePluginAgent.debug.println("Initializing the protocol factory");
         ProtocolFactory.initialize(args, null, true);
         SaePluginAgent.activeAgents = new ArrayList(agents.size());
         Iterator it = agents.iterator();
         while (it.hasNext())
         {
            String name = it.next().toString();
            Properties agProps = confman.getConfig(name);
            SaePluginAgent ag = new SaePluginAgent();
            // A null host means resetVrs tasks in standalone mode return without pushing anything
            // to remote agents.
            ag.initialize(null, name, agProps, confman);
            // The pull endpoint assigned by the protocol factory is published as the dynamic
            // property pullEndpoint under the agent's config name.
            String pend = ProtocolFactory.getInstance().assignPullHandler(ag);
            Properties dynprops = new Properties();
            dynprops.setProperty("pullEndpoint", pend);
            confman.setDynamicProps(name, dynprops);
            SaePluginAgent.confHandler.bindPushEndpoints(agProps);
            // Config listening is registered after initialize, so configChanged cannot run before
            // the eventing accessor exists.
            confman.registerConfigListener(name, ag, false);
            SaePluginAgent.info.println(new StringBuffer("Created agent ").append(name).append(" endpoint").toString());
            new Thread(ag, new StringBuffer("StandaloneAgent-").append(name).toString()).start();
            SaePluginAgent.activeAgents.add(ag);
         }
         if (SaePluginAgent.debug.isActive())
            SaePluginAgent.debug.println("Registering shutdown hook");
         // The hook shuts down every agent in activeAgents when the JVM exits.
         Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook")
         {
            public final void run()
            {
               SaePluginAgent.shutdownInternal();
            }
         });
         SaePluginAgent.info.println("Agent ready");
      }
      catch (Throwable x)
      {
         SaePluginAgent.error.println(new StringBuffer("FATAL: Impossible to initialize Agent host due to ").append(x).toString());
         x.printStackTrace();
         System.exit(2);
      }
   }

   /**
    * Calls shutdown(true) on each started agent in creation order.
    */
   private static final void shutdownInternal()
   {
      Iterator it = SaePluginAgent.activeAgents.iterator();
      while (it.hasNext())
      {
         SaePluginAgent ag = (SaePluginAgent) it.next();
         if (SaePluginAgent.debug.isActive())
            SaePluginAgent.debug.println(new StringBuffer("Initiating standalone shutdown of agent ").append(ag.getName()).toString());
         ag.shutdown(true);
      }
      SaePluginAgent.info.println("Standalone agent shutdown concluded");
   }

   /**
    * Returns null to drop an event at any of three points: the filter rejects it, or the key or
    * value processor yields null. Malformed data that raises IllegalArgumentException, either in a
    * processor or in newInstance, is logged and also gives null.
    */
   public final DataPair obtainData(PluginEventType aPet, NameValue[] aEvAtts)
   {
      try
      {
         if (!this.evFilter.acceptEvent(aPet, aEvAtts))
            return null;
         String key = this.keyProcessor.getStringForm(aEvAtts);
         if (key == null)
            return null;
         String val = this.valProcessor.getStringForm(aEvAtts);
         if (val == null)
            return null;
         return new DataPair(templatePair.getKey().newInstance(key), templatePair.getValue().newInstance(val));
      }
      catch (IllegalArgumentException x)
      {
         this.error.println(new StringBuffer("Ignoring event due to mal formed data: ").append(x).toString());
         return null;
      }
   }

   public final void unregisterListener(ChainedAgentCallback ag) throws UnsupportedOperationException
   {
      if (this.evAccessor != null)
         this.evAccessor.unregisterListener(this.agentName, ag);
   }

   /**
    * Fails with a RuntimeException when no accessor is set, instead of returning an empty list.
    */
   public final List registerListener(ChainedAgentCallback ag)
   {
      if (this.evAccessor == null)
         throw new RuntimeException(new StringBuffer("Failed to register listener ").append(ag).append(" to source agent ").append(this.agentName).append("Agent is shutting down.").toString());
      return this.evAccessor.registerListener(this.agentName, ag);
   }

   /**
    * The processor class is taken from the named property, with DefaultPluginAttributeProcessor as
    * the default. It is created through its no-argument constructor, and any failure is wrapped in
    * a RuntimeException naming the class. The processor then receives the target data template and
    * the attribute list.
    */
   private final PluginAttributeProcessor instantiateAttrProcessor(String propName, PluginAttribute[] attrs, NetworkData data)
   {
      String classname = this.configProps.getProperty(propName, "net.jalnero.smgt.gateway.nic.agent.saeplugin.DefaultPluginAttributeProcessor");
      PluginAttributeProcessor processor = null;
      try
      {
         Class klass = Class.forName(classname);
         processor = (PluginAttributeProcessor) klass.newInstance();
      }
      catch (Exception e)
      {
         throw new RuntimeException(new StringBuffer("Failed to instantiate attribute processor class: ").append(classname).append(" due to ").append(e).toString());
      }
      processor.setAttributeNames(data, attrs);
      return processor;
   }

   /**
    * Reports 1 when the ORB's naming server is up and 2 otherwise.
    */
   public final int getConnectionToDataSourceStatus()
   {
      if (this.evAccessor.getOrb().isNamingServerUp())
         return 1;
      else
         return 2;
   }

   public final int getDataSize()
   {
      return this.evAccessor.getEventingSystem().getDataSize(this.agentName);
   }

   public final List getDataDump(int maxResults)
   {
      return this.evAccessor.getEventingSystem().getDataDump(this.agentName, maxResults);
   }

   /**
    * Only type-3 events carrying Vr data are accepted; each VR is reset by its string form. Every
    * other event is rejected with DataCorruptedException.
    */
   public final void notify(NicEvent event) throws DataCorruptedException, UnavailableException
   {
      if (SaePluginAgent.debug.isActive())
         SaePluginAgent.debug.println(new StringBuffer("Sae Plugin agent received the following event : ").append(event).toString());
      if (event.getType() == (byte) 3 && event.getDataType() instanceof Vr)
      {
         NetworkData[] vrs = event.getData();
         for (int i = 0; i < vrs.length; ++i)
            this.evAccessor.resetVr(vrs[i].stringForm());
         return;
      }
      throw new DataCorruptedException(new StringBuffer("Invalid event ").append(event).append(" received by agent ").append(this.agentName).toString());
   }

   /**
    * Events are handled in order, and the first rejected one stops the loop, leaving earlier
    * events already processed.
    */
   public final void notify(NicEvent[] events) throws DataCorruptedException, UnavailableException
   {
      for (int i = 0; i < events.length; ++i)
         this.notify(events[i]);
   }

   /**
    * Queues a task on theLagger instead of pushing inline. The task turns the ids into Vr data and
    * sends one CLEAR event, whose source is taken from solclearev, to every remote agent of the
    * host.
    */
   public final void resetVrs(String[] pepIds)
   {
      PassiveAgent.AgentTask task = new PassiveAgent.AgentTask()
      {
         private String[] pepIds;

         public final void init(Object obj)
         {
            // init stores the ids in the task's own field, which performTask reads later on the
            // lagger's side.
            this.pepIds = (String[])obj;
         }

         public final boolean performTask()
         {
            if (theHost == null)
               return true;
            Collection remote = theHost.getRemoteAgents();
            if (SaePluginAgent.debug.isActive())
               SaePluginAgent.debug.println("Sending resetVR to other agents.");
            List<NetworkData> vrList = new ArrayList<NetworkData>(this.pepIds.length);
            for (int i = 0; i < this.pepIds.length; ++i)
               try
               {
                  // An id that fails to instantiate is skipped, and the event is still sent.
                  vrList.add(NetworkDataFactory.instantiate("Vr", this.pepIds[i]));
               }
               catch (DataCorruptedException ignore)
               {
               }
            NetworkData[] nds = vrList.toArray(new NetworkData[vrList.size()]);
            NicEvent[] events =
            {
               new NicEvent(NicEvent.CLEAR, solclearev.getSource(), nds)
            };
            // Success is logged only when at least one remote agent received the event.
            List<?> sentTo = pushEventsTo(remote, events, false);
            if (sentTo != null && sentTo.size() > 0)
               SaePluginAgent.info.println(new StringBuffer("Successfully sent resetVR for ").append(Arrays.asList(this.pepIds)).append(" to agents ").append(sentTo).toString());
            // performTask returns true on every path, including when there is no host.
            return true;
         }
      };
      task.init(pepIds);
      this.theLagger.addRequest(task);
   }

   /**
    * With asClass false the component type of an array class name is returned. A
    * ClassNotFoundException is wrapped in NoClassDefFoundError and rethrown unchecked through
    * rethrow.
    */
   static Class classForName(String className, boolean asClass)
   {
      try {
         try
         {
            Class c = Class.forName(className);
            if (!asClass)
               c = c.getComponentType();
            return c;
         }
         catch (ClassNotFoundException e)
         {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
         }
      }
      catch (Throwable t)
      {
         throw SaePluginAgent.<RuntimeException>rethrow(t);
      }
   }
   
   private void initFields()
   {
      this.handleInterfaceEvent = false;
   }

   public SaePluginAgent()
   {
      initFields();
   }

   /**
    * The unchecked cast lets a checked Throwable escape without being declared; the declared
    * RuntimeException return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
       throw (T) thrown;
   }

   static Class pluginAttributeClass;
}
