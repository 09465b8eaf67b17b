package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Part of the implementation of service subscription groups.
 * Each instance is a mutex group.
 */
public class ServiceMutexGroup {
	private static LogWriter log = LogWriter.getLogWriter(
											"ServiceMutexGroup", 
											(byte) 50);
	
	// name of the group
    private String name; 
    private String description;
	private boolean autoDeactivate;

    // service names taken from the service DNs
    private ArrayList serviceNames;

	// scope dn under which the service mutex group is defined
    private String scopeDn;
	
	// customized denial message for activation rejection due to 
	// this mutex group definition
	private String denyMsg;
	
	///////////////////////////////////////////////////////////////////////////
	//
	//                               Accessors 
	//
	///////////////////////////////////////////////////////////////////////////

	public int hashCode() 
		{ return name.hashCode();}
	
    /**
     * Equality uses name and scope DN, while hashCode uses name only. This stays consistent
     * because equal groups share a name.
     */
    public boolean equals(Object obj)
    {
        try{
        	ServiceMutexGroup other = (ServiceMutexGroup)obj;
			if((other != null)&&(other.getName().equals(name))&&
					(other.getScopeDn().equals(scopeDn)))
              return true;
			else
              return false;
        } catch (ClassCastException cce) {
            return false;
        } 
    }
	
	public boolean isAutoDeactivate()
		{ return autoDeactivate; }
	
	public String getName()
		{ return name; }
	
	/**
	 * This returns a copy, so callers cannot change the group's own list.
	 */
	public List getServiceNames()
		{ return (List)serviceNames.clone(); }
	
	/**
	 * A missing deny message is reported as an empty string.
	 */
	public String getDenyMsg()
		{ return (denyMsg==null)? "":denyMsg; }

	public String getScopeDn()
		{ return scopeDn; }
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n    name=").append(name);
		buf.append("\n    description=").append(description);
		buf.append("\n    autoDeactivate=").append(autoDeactivate);
		buf.append("\n    scopeDN=").append(scopeDn);
		buf.append("\n    denyMsg=").append(getDenyMsg());
		buf.append("\n    serviceList={");
		int n = 0;
		while(n < serviceNames.size()){
			String srv = (String)serviceNames.get(n);
			buf.append("\n    ").append(srv);
			n++;
		}
		buf.append("\n }");
		return buf.toString();
	}

 	////////////////////////////////////////////////////////////////////////
 	//
 	//                      Constructors 
 	//
 	////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes this instance.
	 */
	private final void init() {
		serviceNames = new ArrayList();
        scopeDn = null;
		denyMsg = null;
	}

 	/** 
	 * Constructs a new service mutex group.
     */
	public ServiceMutexGroup(String name, 
						     String description, 
						     Boolean autoDeactivate, 
							 List serviceListDNs,
						     String scopeDn,
							 String denyMsg) {
		init();
        this.name = name;
		this.description = description;
		// autoDeactivate must not be null, because unboxing it throws NullPointerException.
		this.autoDeactivate = autoDeactivate.booleanValue();
		this.scopeDn = scopeDn;
		this.denyMsg = denyMsg;
		
		int beginIdx = 0;
		String attrName = "serviceName=";
		Iterator it = serviceListDNs.iterator();
		while(it.hasNext()){
			String srvDn = (String)it.next();
			// extract service name from service dn
			if( (beginIdx = srvDn.indexOf(attrName)) >= 0){
			  beginIdx += attrName.length();
			  // The name runs up to the next comma, or to the end of the DN. For example,
			  // "serviceName=video,o=Services" gives "video".
			  int endIdx = srvDn.indexOf(",", beginIdx);
			  String srv = srvDn.substring(beginIdx, (endIdx >= 0) ? endIdx : srvDn.length());
			  // add the service name to the service list
			  serviceNames.add(srv);
			}else{
				// A DN without "serviceName=" is logged and left out of the group.
				log.println("not valid service dn:"+srvDn);
			}
		}
	}
}
