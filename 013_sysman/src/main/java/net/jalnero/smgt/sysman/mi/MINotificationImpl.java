/*
 * Concrete notification value. It exposes the inherited trap fields through plain accessors and
 * boxed getters, and builds a multi-line text form that pairs each numeric code with a label from
 * the matching enumeration class. The no-argument constructor leaves the fields at their defaults,
 * ready for unmarshalling. The five-argument constructor fills them directly.
 */
package net.jalnero.smgt.sysman.mi;

import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapAction;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;

/**
 * Implementation of generic SDX notification trap.
 */

public class MINotificationImpl 
	extends MINotification
{
    ////////////////////////////////////////
	//////////     MEMBERS      ////////////
	////////////////////////////////////////
	
    public static String revisionHeader =
	    "$Id: MINotificationImpl.java,v 1.22001/01/24 18:28:43 jdoe Exp $";
	
    ////////////////////////////////////////
	//// INTERFACE: Notification ////////////
	////////////////////////////////////////
	
	public int trapID() { return trapID; }
	/**
	 * Boxes the raw field on each call, returning a new Integer object every time.
	 */
	public Integer getID() {
		return new Integer(trapID);
	}

	public int trapSeverity() { return trapSeverity; }
	public Integer getSeverity() {
		return new Integer(trapSeverity);
	}

	public int trapAction() { return trapAction; }
	public Integer getAction() {
		return new Integer(trapAction);
	}

	public String trapText() { return trapText; }
	public String trapParams() { return trapParams; }
	public String getClassName() {
		return new String("MINotification");
	}
	
	/**
	 * Carries no object list: this returns null, and setObjects discards its argument.
	 */
	public Object[] getObjects() {
		return null;
	}

	public void setObjects(Object[] objs) { }
	
	public String toString()
	{
		String str = "not supported";
		StringBuffer sb = new StringBuffer();
		sb.append("{ (");
		sb.append(getClass().getName());
		sb.append('@');
		sb.append(Integer.toHexString(hashCode()));
		sb.append(")\n");

		sb.append("id:");
		// Each code is printed as a label followed by the raw value. For example, trapSeverity 2
		// appends "severity:", then the label from EnumJuniSdxTrapSeverity.getLabel(2), then
		// "(2)".
		String s = EnumJuniSdxTrapID.getLabel(trapID);
		sb.append(s);
		sb.append('(');
		sb.append(trapID);
		sb.append(')');

		sb.append("\nseverity:");
		s = EnumJuniSdxTrapSeverity.getLabel(trapSeverity);
		sb.append(s);
		sb.append('(');
		sb.append(trapSeverity);
		sb.append(')');

		sb.append("\naction:");
		s = EnumJuniSdxTrapAction.getLabel(trapAction);
		sb.append(s);
		sb.append('(');
		sb.append(trapAction);
		sb.append(')');

		sb.append("\ntext:");
		// A null text or params field is appended by StringBuffer as the word null.
		sb.append(trapText);

		sb.append("\nparams:");
		sb.append(trapParams);

		sb.append("\nobjects:");
		// The objects line always prints the fixed text held in str.
		sb.append(str);

		sb.append('}');

		return sb.toString();
	}
	
	////////////////////////////////////////
	////////////  LIFECYCLE  ///////////////
	////////////////////////////////////////

    public MINotificationImpl() {
    }
    
    public MINotificationImpl(int id, int severity, int action, String text, String params)
    {
        trapID = id;
        trapSeverity = severity;
        trapAction = action;
        trapText = text;
        trapParams = params;
    }
}
