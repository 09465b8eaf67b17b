package net.jalnero.smgt.dcom.session;

import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

/** 
 *  Class containing properties of a sent command.
 */
public class CommandResultTuple {

    /**
     *  Get the sent command.
     */
    public String getCommand() {
	return strCommand;
    }

    /**
     *  Get result of the sent command.
     */
    public String getResult() {
	return strResult;
    }

    /**
     *  Get exception raised while sending the command.
     */
    public Exception getRaisedException() {
	return raisedException;
    }
	
    /**
     *  To check if there was an exception raised while sending the command.
     */
    public boolean isExceptionRaised() {
	// True only when a non-null exception was passed to the three-argument constructor. The
	// two-argument constructor always leaves it false.
	return raisedException == null ? false : true;
    }

    /**
     * Renders the three fields as a command-result-tuple SmgtObject. A missing exception is
     * written as the text "null" rather than as a null attribute value.
     */
    public String toString() {
	SmgtObject result = GenericFactory.eINSTANCE.createSmgtObject();
	result.setType("command-result-tuple");
	result.addAttribute("raisedException", raisedException==null?"null":raisedException.toString());
	result.addAttribute("strCommand", strCommand);
	result.addAttribute("strResult", strResult);
	return result.toString();
    }

    /**
     * Resets every field to null. Both constructors call it first and then assign all three
     * fields, so the end state depends only on the constructor arguments.
     */
    private final void initFields() {
	raisedException = null;
	strCommand      = null;
	strResult       = null;
    }

    public CommandResultTuple(String strCommand, String strResult) {
	initFields();
	this.strCommand = strCommand;
	this.strResult  = strResult;
	this.raisedException = null;
    }

    public CommandResultTuple(String strCommand, String strResult, Exception ex) {
	initFields();
	this.strCommand = strCommand;
	this.strResult  = strResult;
	this.raisedException = ex;
    }
	
    /**
     * Holds the actual exception if this is one.
     */
    private Exception raisedException;

    /**
     * String containing the command specified for sending to the device.
     */
    private String strCommand;

    /**
     * String containing the command result handled by the device.
     */
    private String strResult;
}
