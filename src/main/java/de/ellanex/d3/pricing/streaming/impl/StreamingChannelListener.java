package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.ErrorMessage;
import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.UpdateMessage;

/**
 * The listener prototype for message handling processes.
 * 
 *  
 */
public interface StreamingChannelListener {

    /**
     * Handle the received stream message.
     * 
     * @param msg
     *            the received message.
     */
    public void processMessage(Message msg);

    /**
     * Handle subscription ack notification.
     * 
     * @param msg
     *            the subscription acknownledge message.
     */
    public void processSubscribeAck(SubscribeAckMessage msg);

    /**
     * Handle update messages.
     * 
     * @param msg
     *            the update message.
     */
    public void processUpdate(UpdateMessage msg);
    
    /**
     * Handle error messages.
     * 
     * @param msg
     *            the error message.
     */
    public void processError(ErrorMessage msg);
    
    /**
     * Handle status messages.
     * 
     * @param msg
     *            the status message.
     */
    public void processStatus(StatusMessage msg);

    /**
     * Handle channel errors.
     * 
     * @param e
     *            the channel exception.
     */
    public void processChannelException(Throwable e);

}
