/*
 * Converts between the in-process NicRequest and its CORBA value form NicRequestVal in both
 * directions. toCORBA reads a NicRequest and fills a new instance's inherited wire fields, passing
 * each nested network datum and each intermediate step through CorbaFactory with the shared idMap.
 * fromCORBA walks the same fields the other way, calling fromCORBA on each nested object, and
 * builds a NicRequest. The result is kept in req, so later calls and toString reuse it.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;

public class NicRequestImpl extends NicRequestVal implements CorbaObject{

	private NicRequest req;
	

	/**
	 * Every nested element must itself implement CorbaObject. A cast failure at any level is
	 * rethrown as DataCorruptedException, and req is only assigned after all loops succeed, so a
	 * partly converted request is not cached.
	 */
	public Object fromCORBA() throws DataCorruptedException {
		if(req != null) {
			return req;
		}
		String realm = this.realm;
		NetworkData input;
		boolean multiple = this.expectMultiple;
		List goal = new ArrayList();
		List constraints = new ArrayList();
		List steps = new ArrayList();
		
		try {
			input = (NetworkData) ((CorbaObject)this.input).fromCORBA();
		}catch(ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
		}
		
		for(int i=0;i<this.goal.length;i++) {
			try {
				goal.add((NetworkData) ((CorbaObject)this.goal[i]).fromCORBA());			
			}catch(ClassCastException e) {
				throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
			}
		}
		
		for(int i=0;i<this.constraints.length;i++) {
			try {
				constraints.add((NetworkData) ((CorbaObject)this.constraints[i]).fromCORBA());			
			}catch(ClassCastException e) {
				throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
			}
		}
		
		// Each step is itself a request value, so this call recurses through the step's own
		// fromCORBA and through its nested steps.
		for(int i=0;i<this.intermSteps.length;i++) {
			try {
				steps.add((NicRequest) ((CorbaObject)this.intermSteps[i]).fromCORBA());
			}catch(ClassCastException e) {
				throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
			}
		}
		
		// The wire form carries the time-to-live as decimal text, so "3000" becomes 3000.
		// Non-numeric text, including the "" set by the base constructor, makes Long.parseLong
		// throw NumberFormatException, which propagates unwrapped.
		long ttl = Long.parseLong(this.timeToLive);
		this.req = new NicRequest(realm,input,goal);
		this.req.setConstraints(constraints);
		this.req.setExpectMultiple(multiple);
		this.req.setSteps(steps);
		this.req.setTimeToLive(ttl);
		return this.req;
	}
	
	/**
	 * @return Returns the goal.
	 */
	public NicNetworkData[] getGoal() {
		return goal;
	}
	/**
	 * @return Returns the input.
	 */
	public NicNetworkData getInput() {
		return input;
	}
	
	/**
	 * @return Returns the constraints.
	 */
	public NicNetworkData[] getConstraints() {
		return constraints;
	}
	
	
	/**
	 * @return Returns the timeToLive.
	 */
	public String getTimeToLive() {
		return timeToLive;
	}

	/**
	 * This instance serves only as a converter: the result is a fresh NicRequestImpl filled from
	 * obj, and this object is left unchanged. A null goal, constraints or steps list becomes a
	 * zero-length array, so the base class _write always has arrays to stream.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
		try {
			NicRequest req = (NicRequest) obj;
			
			NicRequestImpl reqC = new NicRequestImpl();
			
			reqC.input = (NicNetworkData) CorbaFactory.getCORBAObject(req.getInput(),idMap);
			
			// One zero-length array can serve both goal and constraints because it has no elements
			// to alter.
			NicNetworkData[] emptyData = new NicNetworkData[0];
			List goals = req.getGoal();
			if(goals != null) {
				int length = goals.size();
				reqC.goal = new NicNetworkData[length];
				for(int i=0;i<length;i++) {
					reqC.goal[i] = (NicNetworkData) CorbaFactory.getCORBAObject(goals.get(i),idMap);
				}
			}else {
				reqC.goal = emptyData;
			}
			
			List constr = req.getConstraints();
			if(constr != null) {
				int length = constr.size();
				reqC.constraints = new NicNetworkData[length];
				for(int i=0;i<length;i++) {
					reqC.constraints[i] = (NicNetworkData) CorbaFactory.getCORBAObject(constr.get(i),idMap);
				}
			}else {
				reqC.constraints = emptyData;
			}
			
			NicRequestVal[] emptyReqs = new NicRequestVal[0];
			List s = req.getSteps();
			if(s != null) {
				int length = s.size();
				reqC.intermSteps = new NicRequestVal[length];
				for(int i=0;i<length;i++) {
					NicRequestVal tmp = (NicRequestVal) CorbaFactory.getCORBAObject(s.get(i),idMap);
					reqC.intermSteps[i] = tmp;
				}
			}else {
				reqC.intermSteps = emptyReqs;
			}
			
			reqC.realm = req.getRealm();
			reqC.expectMultiple =req.isExpectMultiple();
			reqC.timeToLive = String.valueOf(req.getTimeToLive());
			
			return reqC;
			
		} catch(ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + e);
		}
	}
	
	/**
	 * Shows the cached request only, so an instance that never ran fromCORBA prints "Empty
	 * request" even when its wire fields are set.
	 */
	public String toString() {
		if(this.req != null)
			return this.req.toString();
		else
			return "Empty request";	
	}

}
