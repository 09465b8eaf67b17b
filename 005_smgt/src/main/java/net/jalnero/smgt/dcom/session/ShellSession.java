package net.jalnero.smgt.dcom.session;

import net.jalnero.smgt.dcom.DcomException;

/**
 * Transport-level session that RemoteSession delegates to. RemoteSession sets the URI and prompt,
 * then calls initialize and openSession, in that order. The send methods are called only while
 * isConnected() is true.
 */
public interface ShellSession extends Session {

    public String getPrompt();
    /**
     *  Set the prompt used in the session at runtime.
     *
     *  @param prompt 	    to set.
     */
    void setPrompt(String prompt);

    /**
     * Send the command to remote host and wait for the response from remote host.
     *
     * @param command
     * @return response read
     */
    String sendCommand(String command) throws DcomException;

    /**
     * Send command to remote host and return immediately.
     */
    String sendCommandNoResponse(String command) throws DcomException;

    /**
     * Send the command to remote host and wait for response for the given timeframe in msec and return it.
     */
    String sendCommand(String command, int timeFrameMSec) throws DcomException;

    /**
     * Send the command to remote host and wait for response for the given timeframe
     * in msec and return it until prompt occurs and the last waiting interval didn't have any more characters.
     *
     * @param command                command to send to remote host
     * @returns                      the result of the operation.
     */
    String sendCommand(String command, int timeFrameMSec, int maxWaitingInterval,
		       int leftShiftIndex,int numOfPromptOccurence,
		       boolean swallowNextBufferChars) throws DcomException;

    /**
     * Send command to remote host and don't care about the response.
     */
    String sendCommandNoResponse(String command, int timeFrameMSec) throws DcomException;

    /**
     * Set the connection URI to the remote host.
     */
    void setConnectionUri(SessionUri connectionUri);

}
