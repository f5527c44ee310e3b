package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * The status request message representation. It is an implementation of
 * the <code>Message</code> interface.
 * 
 */
public class StatusRequestMessage extends AbstractMessage implements Message {

    /**
     * Creates a new default message object. This message doesn't have any
     * subscription id nor any fields.
     */
    public StatusRequestMessage() {
        // Carries only the type code, with no subscription id and no fields.
        super(SREQ);
    }

    /**
     * Creates a new message having the subscriptionId "0" and the specified
     * list of fields.
     * 
     * @param fields
     *            message's fields.
     */
    public StatusRequestMessage(List<Field> fields) {

        // The subscription id is fixed to "0" here, whatever the field list holds.
        super(SREQ, "0", fields);
    }

}
