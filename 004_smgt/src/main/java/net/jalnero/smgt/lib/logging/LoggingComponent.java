/*
 * Performs the same configuration-to-consumer reconciliation as LoggerMgrFactory, but as a
 * Component that parses and applies in a single init call. Property keys carry no prefix: every
 * key must be loggername.field, and a key without a dot aborts the whole call. After building the
 * listeners, init compares them with currentLoggers and keeps listeners whose properties are
 * unchanged. It registers new and changed ones before removing old ones and removes the default
 * logger last. reconfigure simply reruns init, activation and shutdown do nothing, and listeners
 * are closed through LoggerMgrFactory.closeListener.
 */
package net.jalnero.smgt.lib.logging;

import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

public class LoggingComponent implements Component {
	private static LogWriter info =
		new LogWriter("LoggingComponent", (byte) 20);
	/**
	 * a private internal class for Config management
	 */
	private class LoggerCfg{	
		/**
		 * This logger's field=value pairs, with the logger name and its dot stripped from each
		 * key.
		 */
		public Properties  pList; //save the properties belonging to
		public LogEventListener  listener;  
		public LogPattern  pattern;         
		public String  name;                

		/**
		 * Equal when the name and all properties match; listener and pattern are not compared.
		 * init uses this to keep a running listener whose configuration is unchanged.
		 */
		public boolean equals(Object obj){
			if(obj instanceof LoggerCfg){
				boolean isequal=false;
				LoggerCfg ob=(LoggerCfg) obj;
				if( ob.pList.equals(pList)&&ob.name.equals(name))
					isequal=true;
				return isequal;
				}
			else	
				return false;
		}
		public LoggerCfg(String loggerName){
			name=loggerName;
			pList=new Properties();
			listener=null;
			pattern=null;
		}
	}		
	/**
	 * Configs whose listeners are registered with Logger, keyed by name; replaced by the freshly
	 * built map at the end of each successful init.
	 */
	private HashMap  currentLoggers;
	/**
	 * Reads the logger configuration. The syntax of the properties is 
	 * loggername.field=value
	 */
	public void init(Properties props ,Map params)throws ConfigurationException {
		
		// Staging map local to this call; nothing is registered with Logger until every listener
		// has been built.
		HashMap newLoggers=new HashMap(10);
		Enumeration names=props.propertyNames();
		while(names.hasMoreElements()){
			String name=(String) names.nextElement();
			// Every property is treated as logger configuration. A key like out.class gives logger
			// out and field class, while a key with no dot, e.g. debug, throws and aborts the
			// whole init.
			StringTokenizer tokenizer=new StringTokenizer(name,".");
			if(!tokenizer.hasMoreTokens()) throw new ConfigurationException("No Loggername in property: " + name);
			String loggerName=tokenizer.nextToken();
			if(!tokenizer.hasMoreTokens()) throw new ConfigurationException("No Loggerfield in property: " + name);
			if(!newLoggers.containsKey(loggerName))
				newLoggers.put(loggerName, new LoggerCfg(loggerName));
			((LoggerCfg)(newLoggers.get(loggerName))).pList.put(name.substring(loggerName.length()+1),props.getProperty(name));
		}//while 
		Iterator it= newLoggers.values().iterator();
		while(it.hasNext()){
			LoggerCfg config=(LoggerCfg) it.next();
			String loggerClass=config.pList.getProperty("class");
			String filterPattern=config.pList.getProperty("filter");
			// Entries that lack class or filter, or have an empty class, are dropped without error
			// and never built.
			if((loggerClass==null)||("".equals(loggerClass))||
			   (filterPattern==null)){
				it.remove();
				continue;
			}
			try {
				createLogger(config);
			} catch(ConfigurationException ce) {
				// A build failure closes every listener built in this pass, including a partial
				// one from the failing config, and rethrows. currentLoggers and the registered
				// consumers are left as they were.
				Iterator built=newLoggers.values().iterator();
				while(built.hasNext()) LoggerMgrFactory.closeListener(((LoggerCfg) built.next()).listener);
				throw ce;
			}
		}
		/*
		* remove the loggers no longer configured/add new ones/replace logger if parameters changed.
		*/
		HashSet newAddedLoggers=new HashSet(newLoggers.keySet());
		// Same set split as in LoggerMgrFactory: current {a,b} and new {b,c} give same {b}, added
		// {c} and deleted {a}.
		HashSet deletedLoggers=new HashSet(currentLoggers.keySet());
		HashSet sameLoggers=new HashSet(newLoggers.keySet());
		deletedLoggers.removeAll(newLoggers.keySet());
		newAddedLoggers.removeAll(currentLoggers.keySet());		
		sameLoggers.retainAll(currentLoggers.keySet());
		
		/*
		 * At start up time the default logger serves all log clients until the
		 * configured log consumers are in place, so it is removed only at the end.
		 */
		Iterator j=sameLoggers.iterator();
		while(j.hasNext()){
			String loggerName=(String) j.next();
			LoggerCfg curCfg= (LoggerCfg) currentLoggers.get(loggerName);
			LoggerCfg newCfg= (LoggerCfg) newLoggers.get(loggerName);
			// With unchanged properties the registered listener is kept, and the freshly built one
			// is closed without being registered.
			if(curCfg.equals(newCfg)){
				LoggerMgrFactory.closeListener(newCfg.listener);
				newCfg.listener=curCfg.listener;
				newCfg.pattern=curCfg.pattern;		
			}
			else {
				// The replacement is registered first and the old listener is then unregistered
				// and closed, so the name is never without a consumer.
				Logger.putLogConsumer(newCfg.listener,newCfg.pattern);
				Logger.removeLogConsumer(curCfg.listener);
				LoggerMgrFactory.closeListener(curCfg.listener);
				if(info.isActive()) info.println("Replaced LogConsumer \""+loggerName+'"');
			}
		}
		
		j=newAddedLoggers.iterator();
		while(j.hasNext()){
			String loggerName=(String) j.next();
			LoggerCfg  cfgobj=(LoggerCfg) newLoggers.get(loggerName);
			Logger.putLogConsumer(cfgobj.listener,cfgobj.pattern);
			if(info.isActive())	info.println("Added LogConsumer \""+loggerName+'"');
		}
		
		// Removed loggers are handled last, after all additions and replacements.
		j=deletedLoggers.iterator();
		while(j.hasNext()){
			String loggerName =(String) j.next();
			Logger.removeLogConsumer(((LoggerCfg)(currentLoggers.get(loggerName))).listener);
			LoggerMgrFactory.closeListener(((LoggerCfg)(currentLoggers.get(loggerName))).listener);
			if(info.isActive()) info.println("Deleted LogConsumer \""+loggerName+'"');
		}
		
		// The new map becomes current; unchanged entries now hold the old listener and pattern
		// copied above.
		currentLoggers=newLoggers;
		newLoggers=null;
		Logger.removeDefault(); // for details pls refer the top of statements.
	}

	public void reconfigure(Properties props,Map params) throws ConfigurationException {
		// params is not passed on; init never reads it.
		init(props,null);
		if(info.isActive())info.println("Logging reconfiguration complete");
	}

    public void activate(Map params) throws ActivationException{
    }

    /**
     * Always reports active, because consumers are registered during init and activate does
     * nothing.
     */
    public boolean isActive(){
        return true;
    }
    public void shutdown(Map params){
    }
	
    public String getName(){
        return "Logging";
    }
	/**
	 * private method.
	 * @param config
	 * @throws ConfigurationException
	 */
	private final void createLogger(LoggerCfg config) throws ConfigurationException{
		
		String clazz = config.pList.getProperty("class");
		String filter = config.pList.getProperty("filter");
		String format = config.pList.getProperty("format");
		MessageFormat messageFormat = null;
		if(format != null && format.length() != 0) 
		  messageFormat = new MessageFormat(format);
		if(filter == null) filter = "/";

		try {
			// A file logger needs filename. The rotating constructor is used only when altfile and
			// maxsize are both set, and maxsize must then parse as an int.
			if("file".equals(clazz)) {
	
				String filename = config.pList.getProperty("filename");
				if(filename == null)
		  			throw new ConfigurationException("Property \"filename\" is required for logger: "+ config.name);
		
				String sizeString = config.pList.getProperty("maxsize");
				String altFile = config.pList.getProperty("altfile");
				if(altFile == null || sizeString == null)
		  			config.listener = new LogToFile(filename);
				else {
				  int size;
				  try {
				    size = Integer.parseInt(sizeString);
				  }
				  catch(NumberFormatException nfe) {
				    throw new ConfigurationException("size must be a number in: "+ config.pList);
				  }
				  config.listener = new LogToFile(filename, altFile, size);
				}
			}
			else if("stream".equals(clazz)) {
				// Only stdout and stderr are accepted; a missing stream property also throws.
				String streamName = config.pList.getProperty("stream");
				PrintStream stream;
				if("stdout".equals(streamName)) stream = System.out;
				else if("stderr".equals(streamName)) stream = System.err;
				else throw new ConfigurationException("stream can only be \"stdout\" or \"stderr\", not "+ streamName+" as in "+ config.pList);
				config.listener = new LogToStream(stream);
			}
			else if("syslog".equals(clazz)) {
				String hostName = config.pList.getProperty("hostname");
				if(hostName == null)
				  throw new ConfigurationException("\"hostname\" is required in: "+ config.pList);
				String facilityString = config.pList.getProperty("facility");
				int facility = -1;
				// A missing or unparsable facility stays -1 and, like any value above 23, selects
				// the host-only constructor; otherwise it is shifted left three bits, e.g. 5
				// becomes 40.
				if(facilityString != null) {
				  try {
				    facility = Integer.parseInt(facilityString);
				  }
				  catch(NumberFormatException nfe) {
				    // do nothing
				  }
				}
				if(facility < 0 || facility > 23)
				  config.listener = new LogToSyslog(hostName);
				else
				  config.listener = new LogToSyslog(facility<<3, hostName);
			}
			else throw new ConfigurationException("Unknown logger class: "+ clazz);
		}
		catch(IOException ioe) {
			// Failures opening a file or socket surface as ConfigurationException carrying the
			// config's properties.
			throw new ConfigurationException("Error while opening "+ config.pList + "Error: "+ ioe);
		}
		    if(messageFormat != null)
				config.listener.setFormat(messageFormat);
		    // The filter is parsed after the listener is open; on failure the catch in init closes
		    // that listener.
		    try {
		      config.pattern =new LogPattern(filter);
		    }
		    catch(IllegalArgumentException iae) {
				throw new ConfigurationException("Failed to create logging destination with filter \"" + filter + "\": "+ iae);
		    }
	}
	/**
	 * initialize fields
	 */
	private final void initFields() {
		// Starting empty means the first init treats every configured logger as new.
		currentLoggers=new HashMap(10);
	}
	/**
	 * default constructor
	 */
	public LoggingComponent() {
		initFields();
	}
}//class
