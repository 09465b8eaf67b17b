package net.jalnero.smgt.sae.cops.transport;

/**
 * This interface should be implemented to provide a mechanism where the client
 * may choose to register content objects at a later time, after the
 * initializer has run.
 * 
 *@see COPSInitializer
 *@see COPSDecoder
 *@see ContentObject
 */
public interface COPSTemplateProvider {

    /**
     * Provides the next template to register with the decoder.
     * 
     *@return ContentObject The next content object to register, or null when
     *         there are no more.
     */
    public ContentObject nextDeferredTemplate();

}
