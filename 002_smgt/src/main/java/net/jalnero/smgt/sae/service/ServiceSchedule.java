/*
 * Holds one named service schedule defined under a scope DN, and turns each encoded entry string
 * into a TimePolicy when it is constructed. Two schedules count as the same by name and scope DN
 * alone, while equalsWithEntries also compares their policy sets. The service query methods merge
 * results from all policies into a new HashSet on each call.
 */
package net.jalnero.smgt.sae.service;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.schedule.TimePolicy;

/**
 * stores the schedules for service event controls.
 */
public class ServiceSchedule {
	private static LogWriter log = LogWriter.getLogWriter(
											"ServiceSchedule", 
											(byte) 50);
	
	// name of the schedule 
    private String name; 
    private String description;
    
    // scheduled entries, one TimePolicy per encoded entry
    private Set entries;

	// scope dn under which the service schedule is defined
    private String scopeDn;
	
	///////////////////////////////////////////////////////////////////////////
	//
	//                               Accessors 
	//
	///////////////////////////////////////////////////////////////////////////

	public int hashCode() 
		{return (name.hashCode() + scopeDn.hashCode()); }
	
    /**
     * Matches on name and scope DN only, which agrees with hashCode; entries are ignored. A null
     * argument passes the cast, but reading its name throws, and that exception is caught and
     * gives false, as does any other type.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
			return true;
        try{
        	ServiceSchedule other = (ServiceSchedule)obj;
			if (!this.name.equals(other.name))
				return false;
			if (this.scopeDn.equals(other.scopeDn))
					return true;
			else
					return false;
		} catch (ClassCastException cce) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        } 
    }

    public boolean equalsWithEntries(Object obj)
    {
        if (this == obj)
			return true;
        try{
        	ServiceSchedule other = (ServiceSchedule)obj;
			if (!this.name.equals(other.name))
				return false;
			
			if (!this.scopeDn.equals(other.scopeDn))
				return false;
				
			// Set equality relies on how TimePolicy defines equals and hashCode for its elements.
			if (this.entries.equals(other.entries))
				// They are equivalent.
				return true;
			else
					return false;
		} catch (ClassCastException cce) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        } 
    }

	
	public String getName()
		{ return name; }
		
	public Set getEntries()
		{ return entries; }


	public String getScopeDn()
		{ return scopeDn; }
	
	////////////////////////////////////////////////////////
	//             Methods to get set of services under
	//             the control of the schedule under
	//             different conditions.
	////////////////////////////////////////////////////////
	public Set getAuthServices() {
		// Collects the auth services of every policy into one set, so a service that appears in
		// several policies is kept once.
		Set set = new HashSet();
		Iterator it = this.entries.iterator();
		while(it.hasNext()) {
			TimePolicy tp = (TimePolicy)it.next();
			set.addAll(tp.getAuthServices());
		}
		return set;
	}
	
	public Set getEventServices() {
		Set set = new HashSet();
		Iterator it = this.entries.iterator();
		while(it.hasNext()) {
			TimePolicy tp = (TimePolicy)it.next();
			set.addAll(tp.getEventServices());
		}
		return set;
	}
	
	/**
	 * Stops at the first policy with at least one event action; a schedule with no entries gives
	 * false.
	 */
	public boolean hasEventActions() {
		Iterator it = this.getEntries().iterator();
		while(it.hasNext()) {
			TimePolicy tp = (TimePolicy)it.next();
			if (tp.getEventActions().size() > 0)
				return true;
		}
		return false;
	}
	
	public Set getAllServices() {
		Set set = new HashSet();
		Iterator it = this.entries.iterator();
		while(it.hasNext()) {
			TimePolicy tp = (TimePolicy)it.next();
			set.addAll(tp.getAllServices());
		}
		return set;
	}
	
	/**
	 * Only policies that report an effective period contribute, so a schedule whose policies all
	 * lack one yields an empty set.
	 */
	public Set getEffectivePeriodServices() {
		Set set = new HashSet();
		Iterator it = this.entries.iterator();
		while(it.hasNext()) {
			TimePolicy tp = (TimePolicy)it.next();
			if(tp.hasEffectivePeriod())
				set.addAll(tp.getServicesWithEffectivePeriod());
		}
		return set;
	}
	
	/**
	 * Entries print through the set's toString, so each TimePolicy's own toString decides that
	 * part of the output.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n    name=").append(name);
		buf.append("\n    description=").append(description);
		buf.append("\n    scopeDN=").append(scopeDn);
		buf.append("\n    scheduled entries=").append(entries);
		buf.append("\n");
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
		this.entries = null;
        this.scopeDn = null;

	}

 	/** 
	 * Constructs a new service schedule.
     */
	public ServiceSchedule(String name, 
						   String description, 
						   List entries,
						   String scopeDn) {
		init();
        // Checked before any field is set; the LDAP schedule listener catches this exception and
        // logs its message instead of adding the schedule.
        if (name==null || scopeDn==null) 
            throw new IllegalArgumentException(
						"Attempting to construct an invalid service schedule"+
						" (name= "+name+", scope DN "+scopeDn+"). Service name"+
                        " and scope DN cannot be empty.");
        this.name = name;
		this.description = description;
		this.scopeDn = scopeDn;
		
		// encode the scheduled entries
		this.entries = new HashSet(entries.size());
		for(int i = 0; i < entries.size(); i++) {
			this.entries.add(new TimePolicy(this, (String)entries.get(i), i));
		}
		
	}
}
