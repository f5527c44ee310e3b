package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;

/**
 * Base interfaces for all message encoder implementations.
 * 
 */
public interface MessageEncoder {

    /**
     * Encodes a <code>Message</code> object returning a string that is
     * protocol correct and ready to be sent to the D3 server.
     * 
     * @param msg
     *            the message object to be encoded.
     * @return a protocol correct string, ready to be sent to the server. 
     */
    public String encode(Message msg);

}
