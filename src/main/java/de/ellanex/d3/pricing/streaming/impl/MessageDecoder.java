package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;

/**
 * Base interface for all message decoder implementations.
 * 
 */
public interface MessageDecoder {

    /**
     * Decodes a line of text, returning the <code>Message</code> object
     * associated with that line.
     * 
     * @param line
     *            line of text describing a <code>Message</code> object.
     * @return a <code>Message</code> object.
     * @throws MessageParseException
     *             parsing error.
     */
    public Message decode(String line) throws MessageParseException;

}
