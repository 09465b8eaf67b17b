/*
 * Serves data from an XML stub file instead of a live connection. initialize records the file path
 * from env, openSession parses the file and keeps the root's children, and closeSession discards
 * them; isConnected reports whether they are loaded. getData finds the section under the document
 * node of the first loaded object, rebuilds its ancestor chain and strips wrapper levels. Edits
 * are refused, and a command is answered by reading the section named after it.
 */
package net.jalnero.smgt.netconf.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.common.binding.xml.XmlToSmgtObject;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.apache.xmlbeans.XmlException;

/**
 * This is the interface implementation that defines the data retrieval
 * mechanism backed by a local XML stub file.
 *
 */
public class LocalFileSession implements DataManagerSession {

    private static LogWriter error = LogWriter.getLogWriter("LocalFileSession",
            (byte) 50);

    private static LogWriter debug = LogWriter.getLogWriter("LocalFileSession",
            (byte) 10);

    public DataManipulationService dmService;

    private String filename;

    /**
     * Holds the parsed root's children. It is null before openSession and after closeSession, and
     * getData reads its first element.
     */
    private List dataObject;

    /**
     * This method is for making this object valid for getting data to be
     * processed.
     */
    public String openSession()
    throws DcomException {
	try {
	    XmlToSmgtObject xts = new XmlToSmgtObject(new File(filename));
	    SmgtObject tmpObj = xts.getRootSgmtObject();
	    this.dataObject = tmpObj.getContainerClasses();
	    return "Successully opened local file = " + filename;
	} catch (XmlException e) {
	    throw new DcomException("Error creating XmlToSmgtObject.", e);
	} catch (IOException e) {
	    throw new DcomException("Error opening file " + filename, e);
	}
    }

    /**
     * For each object, walks up its parents and detaches the chain at the first ancestor tagged
     * document, compared case-insensitively. Results therefore no longer hang under the file's
     * document wrapper.
     */
    private final void removeDocumentNode(List objList) {
	SmgtObjectImpl currentObj;
	for (int i = 0; i < objList.size(); i++) {
	    currentObj = (SmgtObjectImpl) objList.get(i);
	    while (currentObj.getParentObject() != null) {
		if ("document".equals(currentObj.getParentObject().getTag()
				      .toLowerCase())) {
		    currentObj.setParentObject(null);
		} else {
		    currentObj = (SmgtObjectImpl)currentObj.getParentObject();
		}
	    }
	}
    }

    /**
     * Uses only the first lookup match and wraps it in new copies of each ancestor, carrying tag
     * and attributes but no other children. For z under y under x, the result is a copy of x
     * holding a copy of y holding z.
     */
    private final SmgtObject getNodeWithAncestors(SmgtObject theSmgtObject,
						  String theObjectPath)
	throws DataLayerException, DcomException {
	List objList;
	SmgtObjectImpl parent;
	SmgtObjectImpl obj;

	objList = dmService.lookup(theSmgtObject, theObjectPath, true);
	if (objList.size() == 0) {
	    throw new DcomException("Object not found " + theObjectPath);
	}
	obj = (SmgtObjectImpl) objList.get(0);
	SmgtObjectImpl workingObj = obj;
	parent = (SmgtObjectImpl) obj.getParentObject();
	while (parent != null) {
	    SmgtObjectImpl newParent = new SmgtObjectImpl();
	    newParent.setTag(parent.getTag());
	    List attrs = parent.getAttributeList();
	    newParent.setAttributes(attrs);
	    newParent.addContainer(workingObj);
	    workingObj = newParent;
	    parent = (SmgtObjectImpl) parent.getParentObject();
	}
	return workingObj;
    }


    /**
     * With getAncestors true, returns a one-element list holding the rebuilt chain. With false,
     * returns every direct match, detached from the document node, and fails when there are none.
     * A DataLayerException from the lookup is logged and rethrown as DcomException.
     */
    private final List getDataSection(String section, boolean getAncestors,
				      SmgtObject data)
	throws DcomException {
	List sectionObj = null;

	try {
	    if (!getAncestors) {
		sectionObj = dmService.lookup(data, "document/" + section,
					      true);
		removeDocumentNode(sectionObj);
		if ((sectionObj == null) || (sectionObj.size() < 1)) {
		    String msg = "Could not find section '" + section + "'.";
		    if (debug.isActive()) {
			String msgDeb = msg + " Looked in object: \n" + data;
			debug.println(msgDeb);
		    }
		    throw new DcomException(msg);
		}
	    } else {
		SmgtObject objWithAncestors = getNodeWithAncestors(data,
						     "document/" + section);
		sectionObj = new ArrayList();
		sectionObj.add(objWithAncestors);
	    }
	    return sectionObj;
	} catch (DataLayerException e) {
	    String msg = "Could not find " + section + '.';
	    error.println(msg);
	    if (debug.isActive()) {
		String msgDeb = msg + " Looked in object: \n" + data;
		debug.println(msgDeb);
	    }
	    throw new DcomException(msg);
	}
    }

    public SmgtObject executeCommand(String rpcName, Map args)
    throws DcomException {
	// Looks up the command name as a data section and returns only the first object found, or null
	// when nothing comes back.
	List result = getData(rpcName, args);
	return (result != null && result.size() > 0)
	    ? (SmgtObject) result.get(0) : null;

    }

    public List getData(String section, Map args)
	    throws DcomException {
	// Requires an open session, because dataObject is null before openSession and after
	// closeSession.
	List aDataObject = this.dataObject;
	boolean getAncestors = true;
	SmgtObject sampleDataObj = (SmgtObject)(aDataObject.get(0));
	List result = getDataSection(section, getAncestors,sampleDataObj);
	// Each step checks only the first result. An rpc-reply wrapper is unwrapped first, then a
	// document wrapper, whose children are also detached.
	if ("rpc-reply".equals(((SmgtObject)result.get(0)).getTag())) {
	    result = ((SmgtObject)result.get(0)).getContainerClasses();
	}
	if ("document".equals(((SmgtObject)result.get(0)).getTag())) {
	    result = ((SmgtObject)result.get(0)).getContainerClasses();
	    removeDocumentNode(result);
	}
	// Sections outside configuration go one level deeper, returning the children of the first
	// object instead of the object itself.
	if (!section.startsWith("configuration")) {
	    result = ((SmgtObject)result.get(0)).getContainerClasses();
	}
	return result;
    }

    public void closeSession() {
        this.dataObject = null;
    }

    public boolean isConnected() {
        boolean connected = false;
        if (this.dataObject != null) {
            connected = true;
        }
	return connected;
    }

    public void initialize(Map env)
    	    throws DcomException {
    	String getDataStubLocation = (String) env.get("getDataStubPath");
    	// A local session requires the path of the stub file.
    	if (getDataStubLocation != null) {
    		this.filename = getDataStubLocation;
    	}
    	else
    	    throw new DcomException("Missing mandatory property DataManager.getDataStubPath since DataManager.disableGetData=true.");
    }

    /**
     * With remoteSession absent, the session is remote. Boolean.valueOf is true only for "true" in
     * any letter case, so any other value, such as "false" or "no", selects the local file.
     */
    protected static boolean isLocalSession(Map env) {
        String enable = (String) env.get("remoteSession");
	boolean remote = true;
	if (enable != null) {
	    remote = Boolean.valueOf(enable).booleanValue();
        }
	boolean remoteSession = remote;
	return !(remoteSession);
    }

    /**
     * Both edit forms always throw; this session only reads.
     */
    public void setData(SmgtObject data, Map editOptions)
    	    throws DcomException {
    	throw new DcomException("Method setData not supported by current session.");
    }

    public void setData(String section, Map args, Map editOptions)
	    throws DcomException {
    	throw new DcomException("Method setData not supported by current session.");
    }


	private final void initFields() {
			dmService = DataManipulationServiceImpl.getInstance();
	}

	public LocalFileSession()
	{
		initFields();
	}
}
