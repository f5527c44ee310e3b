package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.StreamingException;

import java.io.IOException;

/**
 * D3 streaming channel interface.
 * 
 *  
 */
public interface StreamingChannel extends Runnable {

    /**
     * Connect the channel. This method should be used as an "open socket"
     * operation.
     * 
     * @throws IOException
     *             connection errors.
     */
    public void connect() throws IOException;

    /**
     * Check if this channel is connected or not.
     * 
     * @return <code>true</code> if the channel is connected, otherwise
     *         <code>false</code>.
     */
    public boolean isConnected();

    /**
     * Disconnects the current channel.
     * 
     * @throws IOException
     *             disconnection error.
     */
    public void disconnect() throws IOException;

    /**
     * Sends the given message through the underlying channel.
     * 
     * @param msg
     *            the message to be sent.
     * @throws StreamingException
     *             sending error.
     */
    public void sendMessage(Message msg) throws StreamingException;

    /**
     * Add a channel listener.
     * 
     * @param chl
     *            channel's listener.
     */
    public void addListener(StreamingChannelListener chl);

    /**
     * Remove a channel listener.
     * 
     * @param chl
     *            channel's listener.
     */
    public void removeListener(StreamingChannelListener chl);

}
