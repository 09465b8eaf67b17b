package net.jalnero.smgt.sae.cops.transport;

import java.net.InetSocketAddress;

import net.jalnero.smgt.lib.async.AsyncHandle;

/**
 * The initilizer is to be used on a new COPS connection.
 * <p>
 * It needs to be called for each new client connection. It is
 * impirtive to note that no transactions can take place outboudn or inbound
 * till this code is called!
 * 
 *@see ContentObject
 */
public class COPSInitializer {
    /**
     * encoder and decoder stay null until init runs, so the getters return null before then.
     */
    private COPSEncoder encoder;
    private COPSDecoder decoder;
    private InetSocketAddress localAddress;
    private InetSocketAddress remoteAddress;

    private AsyncHandle handle;

    /**
     * This method is provided to be overridden at the time of creating this
     * object, to supply the content objects the decoder has to know about.
     * 
     *@return ContentObject the next template, or null when there are no more
     */
    protected ContentObject nextTemplate() {
        /**
         * Should be overwriten!
         */
        System.out.println("NextTemplate is called from COPSInitializer");
        // The base version returns null, so init registers no content objects unless a subclass
        // overrides this.
        return null;

    }

    /**
     * Initializes the codecs of this connection.
     * 
     *@param handle
     *            Asynchronous handle for this connection
     *@param msgProcessor
     *            Handler notified by the decoder
     *@param inboundBufferSize
     *            Inbound buffer size, or packet size cannot exceed this size
     *@param outboundBufferSize
     *            Outbound buffer size, packet size cannot exceed this size
     *@param maximumPacketSize
     *            The max packet size allowed
     *@param remotePeerAddress
     *            Provide your identity though the local address
     *@param localPeerAddress
     *            Provide the peers identity though the remote address
     */
    public final void init(AsyncHandle handle, MessageHandler msgProcessor,
            int inboundBufferSize, int outboundBufferSize,
            int maximumPacketSize, InetSocketAddress remotePeerAddress,
            InetSocketAddress localPeerAddress) {

        /**
         * Peers addresses are stored for retrivel later if necessary
         */
        this.localAddress = remotePeerAddress;
        this.remoteAddress = localPeerAddress;

        /**
         * The codecs are initialzied and passed to the IO Processor for the
         * channel
         */
        encoder = new COPSEncoder(outboundBufferSize, handle);
        // The encoder is given the handle as well as installed as its writer.
        handle.setWriter(encoder);
        decoder = new COPSDecoder(inboundBufferSize, maximumPacketSize);
        handle.setReader(decoder);
        // The decoder, its templates and its handler are all in place before setReading(true)
        // below, so no inbound data reaches a half-built decoder.
        decoder.setMessageHandler(msgProcessor);
        /**
         * Only subclasses overriding nextTemplate provide content objects
         */
        ContentObject ct = null;
        // Called until it returns null; an override that never returns null makes init loop
        // forever.
        ct = this.nextTemplate();
        while (ct != null) {
            /**
             * The deocder has to know about any expected content objects.
             */
            decoder.registerTemplate(ct);
            ct = this.nextTemplate();
        }

        /**
         * Marks the handle as ready for reading.
         */
        handle.setReading(true);

        this.handle = handle;
    }

    /**
     * Must run after init, because decoder is null until then and registerTemplate would throw a
     * NullPointerException. The provider must end by returning null, or this loops forever.
     */
    public final void registerDeferredTemplates(COPSTemplateProvider p) {
        ContentObject ct = null;
        ct = p.nextDeferredTemplate();
        while (ct != null) {
            decoder.registerTemplate(ct);
            ct = p.nextDeferredTemplate();
        }
    }

    /**
     * @return Returns the encoder.
     */
    public final COPSEncoder getEncoder() {
        return encoder;
    }

    /**
     * @return Returns the decoder.
     */
    public final COPSDecoder getDecoder() {
        return decoder;
    }

    /**
     * @return Returns the remoteAddress.
     */
    public final InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return Returns the localAddress.
     */
    public final InetSocketAddress getLocalAddress() {
        return localAddress;
    }

}
