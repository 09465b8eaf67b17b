/*
 * Talks to a NETCONF-style back end: it builds XML rpc requests, sends them over the connection
 * inherited from RemoteSession and turns the replies into SmgtObject trees. A read starts in
 * getData or executeCommand and passes through getRemoteData to getRawData, which chooses either a
 * get-config on the candidate store or a named operation rpc; cleanUpRawData and then
 * processResponse handle the reply. A write starts in setData with a section, which builds the
 * data tree and hands it to setData with an SmgtObject; that method uses getEditConfigCommand, and
 * its reply goes through the same cleanup and processResponse, so an rpc-error surfaces as a
 * DcomException. The request templates are parsed with aSpecialfactory and edited through
 * dmService lookups, and the constructor sets up both.
 */
package net.jalnero.smgt.netconf.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.common.binding.xml.XmlToSmgtObject;
import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.RemoteSession;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.apache.xmlbeans.XmlException;

public class BackEndSession extends RemoteSession implements DataManagerSession
{
	/**
	 * Marker that precedes the reply body; cleanUpRawData discards all text before it.
	 */
	private static final String NETCONF_REPLY = "<!-- *** NETCONF Response *** -->";
	/**
	 * Terminator that ends each reply frame; it is removed only when it is the very last text.
	 */
	private static final String NETCONF_PROMPT = "]]>]]>";
	private static LogWriter error = LogWriter.getLogWriter(BackEndSession.class.getSimpleName(), 
															(byte) 50);
	private static LogWriter debug = LogWriter.getLogWriter(BackEndSession.class.getSimpleName(), 
															(byte) 10);
	/**
	 * Level 8 logger that dumps full read replies. When only the level 10 logger is active, just
	 * the reply size is logged.
	 */
	private static LogWriter debug8 = LogWriter.getLogWriter(BackEndSession.class.getSimpleName(), 
															 (byte) 8);
												
	
	public DataManipulationService dmService;
	/**
	 * Factory whose mapping sets ContainerSelection to Container.NoTextNode. It parses the rpc
	 * templates built here and creates the empty root used by setData.
	 */
	private GenericFactory aSpecialfactory;
	/**
	 * Matches one bracketed predicate such as [name=ge-0,ge-1]: group 1 is the name and group 2
	 * holds the comma-separated values.
	 */
	private Pattern pattern;
	
	private final String getGetConfigCommand(String section,Map args) throws DcomException
	{
		boolean sectionIsEmpty = false;
		// A null section, or one equal to "configuration" in any case and ignoring surrounding
		// spaces, means the whole configuration.
		if (section == null || "configuration".equals(section.toLowerCase().trim()))
				sectionIsEmpty = true;
		boolean emptySection = sectionIsEmpty;
		
		boolean optionsAreEmpty = false;
		if (args == null || args.size() == 0)
			optionsAreEmpty = true;
		boolean noOptions = optionsAreEmpty;

		StringBuffer cmd = new StringBuffer();
		cmd.append("<rpc>\n");
		cmd.append("  <get-config>\n");
		cmd.append("    <source>\n");
		cmd.append("      <candidate/>\n");
		cmd.append("    </source>\n");
		// The empty filter element is added only when there is something to put into it.
		if(!emptySection || !noOptions)
		  cmd.append("    <filter/>\n");
		
		cmd.append("  </get-config>\n");
		cmd.append("</rpc>\n");
		
		// With neither a section nor options, the plain template is sent and no parsing is needed.
		if (emptySection && noOptions)
			return cmd.toString();
		try
		{										
			SmgtObject rpc = 
				aSpecialfactory.createSmgtObject(cmd.toString());
			// The template is parsed and the filter element is found again so ConfigurationPath
			// can expand the section into it. When options are present, updatePath still receives
			// a section that is just "configuration".
			List filters = dmService.lookup(rpc,"rpc/get-config/filter",true);
			SmgtObject filterObj = (SmgtObject)filters.get(0);
			if (section != null) {
			    ConfigurationPath.updatePath(filterObj,section);
			}
			if (!noOptions)
				updateArgs(filterObj,args);
			
			return rpc.toXml();
		}
		catch(Exception e)
		{
			error.println("Failed in constructing get request for command "+cmd,e);
			// Any failure while building the request, including a missing filter element, is
			// reported as a DcomException.
			throw new DcomException("Unexpected error occured in constructing get request.",e);
		}
	}
   
    private final void updateArgs(SmgtObject curObject, Map env)
    {
        Iterator it = env.entrySet().iterator();
        while (it.hasNext()) {
            // Each map entry becomes one attribute named by its key. A List value supplies all its
            // values in order, and any other value is stored at index 0. Keys must be Strings.
            Map.Entry e = (Map.Entry)it.next();
            String name = (String)e.getKey();
            Object value = e.getValue();
            Attribute attr = DataManager.eInstance.getFactory().createAttribute();
            attr.setName(name);
            if (value instanceof List) {
                attr.setValues((List)value);
            }
            else {
                attr.setValue(0,value);
            }
            curObject.addAttribute(attr);
        }
    }
   
    private final List getRemoteData(String section, Map args, boolean isRpcName) throws DcomException
    {
        return getRemoteData(section,0,args,isRpcName);
    }
	
    private final String cleanUpRawData(String rawData)
    {
        // strip the netconf reply header and the trailing prompt
        int indexOfReplyHeader = rawData.indexOf(NETCONF_REPLY);
        // For example, "<!-- *** NETCONF Response *** -->\n<rpc-reply/>]]>]]>" becomes
        // "\n<rpc-reply/>". Only text up to the first header is cut, and the prompt is removed
        // only when nothing, not even whitespace, follows it.
        if (indexOfReplyHeader != -1) {
            rawData = rawData.substring(indexOfReplyHeader+NETCONF_REPLY.length());
        }
        if (rawData.endsWith(NETCONF_PROMPT)) {
            rawData = rawData.substring(0,rawData.length()-NETCONF_PROMPT.length());
        }
        return rawData;
    }
    
    private final void appendCommandArg(StringBuffer cmd, String key, Object value) throws DcomException
    {
        // A ConfigurationPath writes its own element tree under the key. Every other value is
        // written as one element whose text is String.valueOf(value), escaped.
        if(value instanceof ConfigurationPath)
        {
            ConfigurationPath path = (ConfigurationPath)value;
            path.updateSection(cmd,key);
        }
        else {
           cmd.append("    <"+key+">"+escapeXmlText(String.valueOf(value))+"</"+key+">\n");
        }
    }
    
    private static String escapeXmlText(String text)
    {
        // Escapes only &, < and >, which is enough for element text; for example "a<b & c" becomes
        // "a&lt;b &amp; c".
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private final String getOperationCommand(String rpcName, int slot, Map args) throws DcomException
    {
        StringBuffer cmd = new StringBuffer();
        cmd.append("<rpc>\n");
        cmd.append("  <"+rpcName+">\n");
        // A null map gives an rpc with an empty operation element.
        if (args != null)
        {
            Iterator it = args.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next(); 
                String key = (String)entry.getKey();
                // A List value repeats the element once per item in list order, so
                // {interface=[ge-0, ge-1]} gives two interface elements. Otherwise, element order
                // follows the map's iteration order.
                if (entry.getValue() instanceof List)
                {
                    List values = (List)entry.getValue();
                    Iterator valIt = values.iterator();
                    while (valIt.hasNext()) {
                        appendCommandArg(cmd,key,valIt.next());
                    }
                }
                else {
                    appendCommandArg(cmd,key,entry.getValue());
                }
            }
        }
        cmd.append("  </"+rpcName+">\n");
        cmd.append("</rpc>\n");
        return cmd.toString();
    }
    
    private final String getRawData(String section, int slotNumber, Map args, boolean isRpcName) throws DcomException
	{
		String aResponse = null;
		String aCommand = null;

        try {
            // A null section, or one starting with "configuration" in any case, always reads the
            // configuration, even when isRpcName is true.
            if(section == null || section.toLowerCase().startsWith("configuration"))
            {
               aCommand = getGetConfigCommand(section,args);
            }
            else 
            {
                String commandName = null;
                if(isRpcName)
                    commandName = section;
                else
                    commandName = "get-"+section.substring(section.indexOf("/")+1).replaceAll("/","-");
                aCommand = getOperationCommand(commandName,slotNumber, args); 
            }
	
            if (debug.isActive())
            {
                debug.println("TX(twoway):\n"+aCommand);
            }
            // sendCommand comes from RemoteSession and returns the raw reply text.
            aResponse = sendCommand(aCommand);	
            if (debug8.isActive()) {
                debug8.println("RX(twoway):\n"+aResponse);
            }
            else if (debug.isActive()) {
                debug.println("RX(twoway) size = "+aResponse.length());
            }
        }
        catch (DcomException ex) {
            throw ex;
        }
        catch (Exception ex) 
        {
            String msg = "Failed to get data from server due to: "+ex.getMessage();
            throw new DcomException(msg, ex);
        }
		return aResponse;
	}
    
    private final List getRemoteData(String section, int slotNumber, Map args, boolean isRpcName)
    throws DcomException
    {
        String response = getRawData(section,slotNumber,args,isRpcName);
        response = cleanUpRawData(response);
        return processResponse(response);
    }
	
	private final List processResponse(String response) 
		throws DcomException
	{
		SmgtObject aObj = null;
		try {            
			XmlToSmgtObject tempObj = new XmlToSmgtObject(response); 
			aObj = tempObj.getRootSgmtObject();            
		} catch (XmlException e) {
			throw new DcomException("Error creating SmgtObject from XML.",e);
		}
		
		// The root is replaced by its first child when that child is an rpc-error, or when the
		// root is rpc-reply and the child is data. The checks below then look at the element that
		// carries the payload or the error.
		if(aObj.getContainerClasses().size() > 0) {
		    SmgtObject obj = (SmgtObject)aObj.getContainerClasses().get(0);
		    if ("rpc-error".equals(obj.getTag()) ||
		            ("rpc-reply".equals(aObj.getTag()) && "data".equals(obj.getTag()))) {
		        aObj = obj;
		    }
		}
		
		if ("rpc-error".equals(aObj.getTag()))
		{
            // The text-only error-message is an attribute of rpc-error; the message is empty
            // when it is absent.
            Attribute message = aObj.getAttribute("error-message");
            // An absent attribute or a null first value gives an exception with an empty message.
            String errorMsg = message == null || message.getValue(0) == null ? "" : message.getValue(0).toString();
			throw new DcomException(errorMsg);
		}
		
		List resultantData = null;
		if("rpc-reply".equals(aObj.getTag()) || "data".equals(aObj.getTag()))
        {
		   // Child elements are the normal result. Their parent link is cleared so they are
		   // detached from the reply wrapper before being returned.
		   resultantData = aObj.getContainerClasses();
		   if (resultantData.size() > 0){
		       for(int i=0;i<resultantData.size();i++) {
		       	   ((SmgtObjectImpl)resultantData.get(i)).setParentObject(null);
		       }
		       return resultantData;
		   }
		   
		   // When there are no child elements, each attribute other than xmlns and data is turned
		   // into its own object and appended to that same list. Attributes that fail to convert
		   // are skipped, so the result can be empty.
		   List attrs = aObj.getAttributes();
		   Iterator it = attrs.iterator();
		   while (it.hasNext()) {
		       try {
		          AttributeImpl curAttr = (AttributeImpl)it.next();
                  if ("xmlns".equals(curAttr.getName()) || "data".equals(curAttr.getName())) {
                      continue;
                  }
		          XmlToSmgtObject tempObj = new XmlToSmgtObject(curAttr.toXml());
		          SmgtObject obj = tempObj.getRootSgmtObject();
		          resultantData.add(obj);
		       }
		       catch (Exception ex) {
		           // ignore
		       }
		   }
		   return resultantData;
		}
		else {
			// Any other root tag, after the descent above, is treated as an unusable reply.
			throw new DcomException("Could not load remote data. " +
							"Root tag from backend was expected to be rpc-reply but instead was "+
							aObj.getTag()+'.');
		}
	}

	public List getData(String section, Map args) throws DcomException
	{
	    // Sections starting with "operation" may not carry a bracketed predicate; configuration
	    // sections may.
	    if (section != null && section.startsWith("operation") && section.indexOf("[") != -1) {
	        throw new DcomException("Filtering is not supported for operation subtree.");
	    }
		return getRemoteData(section,args,false);
	}
 
    public SmgtObject executeCommand(String rpcName, Map args) throws DcomException
    {
        // The name is sent as the rpc element itself. Only the first returned element is kept, and
        // the result is null when the reply has none.
        List result = getRemoteData(rpcName,args,true);
        return (result != null && result.size() > 0 ? (SmgtObject)result.get(0) : null);
    }

	private final String getEditConfigCommand(SmgtObject data, Map options) throws DcomException
	{
		StringBuffer cmd = new StringBuffer();
		cmd.append("<rpc>\n");
		cmd.append("  <edit-config>\n");
		cmd.append("    <target>\n");
		cmd.append("      <candidate/>\n");
		cmd.append("    </target>\n");
		// The empty config element is the slot the data tree is attached to after parsing.
		cmd.append("    <config/>");
		cmd.append("  </edit-config>\n");
		cmd.append("</rpc>\n");
		
		try
		{										
			SmgtObject rpc = 
				aSpecialfactory.createSmgtObject(cmd.toString());
			List config = dmService.lookup(rpc,"rpc/edit-config/config",true);
			SmgtObject configObj = (SmgtObject)config.get(0);
			// The caller's tree becomes the content of config.
			configObj.addContainer(data);
			if (options != null && options.size() > 0) {
				// Options go onto edit-config, the parent of config, not onto the data.
				SmgtObject editConfig = ((SmgtObjectImpl)configObj).getParentObject();
				updateArgs(editConfig,options);
			}
			return rpc.toXml();
		}
		catch(Exception e)
		{
			error.println("Failed in constructing edit request for command "+cmd,e);
			throw new DcomException("Unexpected error occured in constructing edit request.",e);
		}
	}
	
	public void setData(SmgtObject data, Map editOptions) throws DcomException
	{
        try {
            String command = getEditConfigCommand(data,editOptions);
            if (debug.isActive()) {
                debug.println("TX(twoway):\n"+command);
            }
            String response = sendCommand(command);
            // Unlike reads, full write replies are logged at level 10.
            if (debug.isActive()) {
                debug.println("RX(twoway):\n"+response);
            }
            response = cleanUpRawData(response);
            // The reply is parsed only so that an rpc-error is raised as a DcomException; its
            // content is otherwise discarded.
            processResponse(response);   
        }
        catch (DcomException ex) {
            throw ex;
        }
        catch (Exception ex) 
        {
            String msg = "Failed to set data due to: "+ex.getMessage();
            throw new DcomException(msg, ex);
        }
	}
    
    private final String convertSection(String section)
    {
        StringBuffer sb = new StringBuffer();
        // Rewrites each predicate into the query form passed to dmService.lookup:
        // "interface[name=ge-0]" becomes "interface[(name=ge-0)]", and "interface[name=ge-0,ge-1]"
        // becomes "interface[(|(name=ge-0)(name=ge-1))]". Text outside predicates is copied
        // unchanged by appendReplacement and appendTail.
        Matcher m = pattern.matcher(section);
        while (m.find()) {
            String[] values = m.group(2).split(",");
            if (values.length == 1) {
                m.appendReplacement(sb,"[($1="+values[0]+")]");
            }
            else {
                String name = m.group(1);
                m.appendReplacement(sb,"[(|");
                for (int i=0;i<values.length;i++) {
                    sb.append("("+name+"="+values[i]+")");
                }
                sb.append(")]");
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

	public void setData(String section,Map args, Map editOptions)
			throws DcomException
	{
		// ConfigurationPath expands an empty root into the element path of the section. The root's
		// first child is the top of the tree that will be sent.
		SmgtObject root = aSpecialfactory.createSmgtObject();
		ConfigurationPath.updatePath(root,section);
		
		SmgtObject data = (SmgtObject)root.getContainerClasses().get(0);
		try
		{
			if (args != null) {
                String queryStr = null;
                // A section without predicates is already usable as the lookup query.
                if (section.indexOf("[") == -1) {
                    queryStr = section;
                }
                else {
                    // convert section to xq friendly query
                    queryStr = convertSection(section);
                }
				// Every element that matches the section gets the args as attributes. With null
				// args, the bare path tree is sent as it is.
				List leaves = dmService.lookup(data,queryStr.toString(),true);
				Iterator it = leaves.iterator();
				while (it.hasNext()) {
					SmgtObject leaf = (SmgtObject)it.next();
					updateArgs(leaf,args);
				}
			}		
		}
		catch(Exception e)
		{
			error.println("Failed in setData due to ",e);
			throw new DcomException("Failed in setData",e);
		}
		// Sending happens outside the try, so its DcomExceptions reach the caller unwrapped.
		setData(data,editOptions);
	}
	
	private final void initialize()
	{
		// dmService is the shared data layer instance used for all template lookups.
		dmService = DataManipulationServiceImpl.getInstance();
		pattern = Pattern.compile("\\[([^=]+)=([^]]*)\\]");
	}
	
	public BackEndSession()
	{
		initialize();
		SmgtXmlMapping mapping = new SmgtXmlMapping();
		mapping.setBehaviour("ContainerSelection", "Container.NoTextNode");
		aSpecialfactory = GenericFactory.eINSTANCE.getFactory(mapping);
	}
}
