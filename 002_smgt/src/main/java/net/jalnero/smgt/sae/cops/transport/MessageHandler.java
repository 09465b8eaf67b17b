package net.jalnero.smgt.sae.cops.transport;

/**
 * This is an interface designed to alert the reading side when a new message
 * has arrived.
 * 
 *@see COPSDecoder
 * 
 */
public interface MessageHandler {

    /**
     * This is the alert method that is called by the thread running a decoder
     * when a message is fully decoded.
     * 
     *@param decoder
     *            (COPSDecoder) The current decoder found on the Asynchronous
     *            handles.
     * 
     */
    public void messageArrived(COPSDecoder decoder);

    /**
     * If the parsing of a COPS Packet fails then provide with the
     * COPSTranportException
     * 
     *@param e the failure
     */
    public void copsFailure(COPSTransportException e);
}
