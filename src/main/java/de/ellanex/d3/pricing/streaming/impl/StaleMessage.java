package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;

/**
 * This interface describes a stale price message. These messages are sent by
 * the server each time a subscription will expire.
 * 
 *  
 */
public interface StaleMessage extends Message {

    /**
     * Returns the symbol of the initially requested subscription.
     * 
     * @return symbol of the stale subscription.
     */
    public String getSymbol();

}
