/*
 * Turns a flat Properties set into running log consumers and swaps them into Logger in two steps.
 * initialize reads keys of the form Logger.name.field into one LoggerCfg per name, drops entries
 * that lack a class or a filter, and builds a listener and LogPattern for each through
 * createLogger. createInstance then compares the staged newLoggers with currentLoggers. Unchanged
 * entries keep their registered listener, changed ones are replaced, new ones are added, and
 * missing ones are removed and closed, with the default logger removed last. initialize must run
 * before createInstance, because createInstance reads newLoggers and leaves it null; reload runs
 * the pair under the instance lock.
 */
package net.jalnero.smgt.lib.logging;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

public class LoggerMgrFactory implements IComponentFactory{
		private static LogWriter info =
				new LogWriter("LoggerMgrFactory", (byte) 20);
/**
 * a internal class for Config management
 */
	private class LoggerCfg{	
		/**
		 * Holds this logger's field=value pairs with the prefix and logger name stripped from each
		 * key, e.g. key "class" for the property Logger.out.class.
		 */
		public Properties  pList; //save the properties belong to
		public LogEventListener  listener;  // the instance our listener
		public LogPattern  pattern;         // the event pattern
		public String  name;                // the instance name

		/**
		 * Two configs match when the name and every property pair are equal; listener and pattern
		 * are not compared. createInstance relies on this to decide whether a running listener can
		 * be kept.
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
	 * Configs whose listeners are currently registered with Logger, keyed by logger name; replaced
	 * wholesale by the staged map at the end of createInstance.
	 */
	private HashMap  currentLoggers;
	/**
	 * Staging map filled by initialize and consumed by createInstance, which sets it back to null.
	 */
	private HashMap  newLoggers;
	private String  prefix;
	/**
	 * Reads the logger configuration. The syntax of the properties is 
	 * [prefix].loggername.field=value
	 */
	public void initialize(Properties props) throws FactoryException {
		
		newLoggers = new HashMap(10);
		Enumeration names=props.propertyNames();
		while(names.hasMoreElements()){
			String name=(String) names.nextElement();
			// Keys outside the prefix are skipped silently rather than rejected.
			if (!name.startsWith(prefix)) continue;
			// For Logger.out.filter the remainder is out.filter: the first token, out, is the
			// logger name, and the text after it and its dot, filter, becomes the field key. A key
			// with no field, such as Logger.out, throws.
			StringTokenizer tokenizer=new StringTokenizer(name.substring(prefix.length()),".");
			if(!tokenizer.hasMoreTokens()) throw new FactoryException("No Loggername in property: " + name);
			String loggerName=tokenizer.nextToken();
			if(!tokenizer.hasMoreTokens()) throw new FactoryException("No Loggerfield in property: " + name);
			if(!newLoggers.containsKey(loggerName))
				newLoggers.put(loggerName, new LoggerCfg(loggerName));
			((LoggerCfg)(newLoggers.get(loggerName))).pList.put(name.substring(prefix.length()+loggerName.length()+1),props.getProperty(name));
		}//while 
		Iterator it= newLoggers.values().iterator();
		while(it.hasNext()){
			LoggerCfg config=(LoggerCfg) it.next();
			String loggerClass=config.pList.getProperty("class");
			String filterPattern=config.pList.getProperty("filter");
			// Entries with no class, an empty class or no filter are dropped without error, so
			// they are never built or registered.
			if((loggerClass==null)||("".equals(loggerClass))||
			   (filterPattern==null)){
				it.remove();
				continue;
			}
			try {
				createLogger(config);
			} catch(FactoryException fe) {
				// On the first build failure, every listener built so far in this pass is closed,
				// including a partly built one from the failing config. Configs not yet built have
				// a null listener, which closeListener ignores. currentLoggers is untouched, so
				// the running consumers stay in place.
				Iterator built=newLoggers.values().iterator();
				while(built.hasNext()) closeListener(((LoggerCfg) built.next()).listener);
				throw fe;
			}
		}

		
	}

 /*
  * Put it in createInstance for atomic operation
  * What it should do:
  * remove all the already exist logger/add new ones/replace logger if parameters changed.
  */
	public Object createInstance() throws FactoryException {
		// Splits the names into three groups: in both maps, only in the new map, and only in the
		// current map. E.g. current {a,b} and new {b,c} give same {b}, added {c} and deleted {a}.
		HashSet newAddedLoggers=new HashSet(newLoggers.keySet());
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
			// With unchanged properties the registered listener is kept, and the one just built
			// from the same properties is closed without being registered.
			if(curCfg.equals(newCfg)){
				closeListener(newCfg.listener);
				newCfg.listener=curCfg.listener;
				newCfg.pattern=curCfg.pattern;		
			}
			else {
				// The replacement is registered before the old listener is unregistered, so the
				// name never lacks a consumer. The old listener is closed only after it is
				// removed.
				Logger.putLogConsumer(newCfg.listener,newCfg.pattern);
				Logger.removeLogConsumer(curCfg.listener);
				closeListener(curCfg.listener);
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
		
		// Removals come after all additions and replacements; each listener is unregistered before
		// it is closed.
		j=deletedLoggers.iterator();
		while(j.hasNext()){
			String loggerName =(String) j.next();
			Logger.removeLogConsumer(((LoggerCfg)(currentLoggers.get(loggerName))).listener);
			closeListener(((LoggerCfg)(currentLoggers.get(loggerName))).listener);
			if(info.isActive()) info.println("Deleted LogConsumer \""+loggerName+'"');
		}
		
		// Unchanged entries now carry the old listener and pattern copied above; initialize must
		// be called again before the next createInstance.
		currentLoggers=newLoggers;
		newLoggers=null;
		Logger.removeDefault(); // for details, refer the top of statements.
		return null;
	}

	/** Closes the file or socket of a file or syslog consumer; stream consumers stay open. */
	static void closeListener(LogEventListener listener) {
		// A null listener fails the instanceof test and is skipped. Close failures are only
		// reported through info and never thrown, so the cleanup loops here and in
		// LoggingComponent run to the end.
		if(!(listener instanceof Closeable)) return;
		try {
			((Closeable) listener).close();
		} catch(IOException ioe) {
			if(info.isActive()) info.println("Failed to close log consumer: "+ioe);
		}
	}

	private final void createLogger(LoggerCfg config) throws FactoryException {
		
			String clazz = config.pList.getProperty("class");
			String filter = config.pList.getProperty("filter");
			String format = config.pList.getProperty("format");
			// A missing or empty format leaves setFormat uncalled; a non-empty one is parsed
			// before any file or socket is opened.
			MessageFormat messageFormat = null;
			if(format != null && format.length() != 0)
			  messageFormat = new MessageFormat(format);

			if(filter == null)
			  filter = "/";

			try {
			      if("file".equals(clazz)) {
		
				String filename = config.pList.getProperty("filename");
				if(filename == null)
				  throw new FactoryException("Property \"filename\" is required for logger: "+ config.name);
		
				String sizeString = config.pList.getProperty("maxsize");
				String altFile = config.pList.getProperty("altfile");
				// The rotating form is used only when altfile and maxsize are both given. Either
				// one alone falls back to the single-file constructor, and maxsize is then not
				// parsed.
				if(altFile == null || sizeString == null)
				  config.listener = new LogToFile(filename);
				else {
				  int size;
				  try {
				    size = Integer.parseInt(sizeString);
				  }
				  catch(NumberFormatException nfe) {
				    throw new FactoryException("size must be a number in: "+ config.pList);
				  }
				  config.listener = new LogToFile(filename, altFile, size);
				}
			      }
			      else if("stream".equals(clazz)) {
				String streamName = config.pList.getProperty("stream");
				PrintStream stream;
				if("stdout".equals(streamName))
				  stream = System.out;
				else if("stderr".equals(streamName))
				  stream = System.err;
				else
				  throw new FactoryException("stream can only be \"stdout\" or \"stderr\", not "+ streamName+" as in "+ config.pList);
		
				config.listener = new LogToStream(stream);
			      }
			      else if("syslog".equals(clazz)) {
				String hostName = config.pList.getProperty("hostname");
				if(hostName == null)
				  throw new FactoryException("\"hostname\" is required in: "+ config.pList);
		
				String facilityString = config.pList.getProperty("facility");
				int facility = -1;
				// A missing or non-numeric facility stays -1 and, like any value outside 0..23,
				// selects the host-only constructor. A valid value is shifted left three bits,
				// e.g. 3 becomes 24.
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
			      else {
				      throw new FactoryException("Unknown logger class: "+ clazz);
			      }
			    }
			    catch(IOException ioe) {
				    // I/O failures while opening a file or socket are rethrown as
				    // FactoryException, with the config's properties in the message.
				    throw new FactoryException("Error while opening "+ config.pList + "Error: "+ ioe);
			    }

			    if(messageFormat != null)
				config.listener.setFormat(messageFormat);

			    // The filter is parsed last, so on a bad filter config.listener is already open;
			    // the catch in initialize closes it.
			    try {
			      config.pattern =new LogPattern(filter);
			    }
			    catch(IllegalArgumentException iae) {
				throw new FactoryException("Failed to create logging destination with filter \"" + filter + "\": "+ iae);
			    }
	}
	/**
	 * a method to implement IComponentFactory
	 */
	public synchronized void reload(Properties props) throws FactoryException {
		// The lock covers only reload; direct calls to initialize and createInstance are not
		// serialized by it.
		initialize(props);
		createInstance();
		if(info.isActive())info.println("Logger configuration reload complete");
	}
	/**
	 * initialize fields
	 */
	private final void initFields() {
		currentLoggers=new HashMap(10);
		newLoggers=null;
		// initialize reads only properties whose names start with Logger.
		prefix="Logger.";
	}
	/**
	 * default constructor
	 */
	public LoggerMgrFactory() {
		initFields();
	}
}
