package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * The stale message representation. It is an implementation of the
 * <code>Message</code> interface.
 * 
 */
public class StaleMessageImpl extends AbstractMessage implements
        Message, StaleMessage {

    /**
     * Creates a new message having specified symbol and subscriptionId. Initially
     * it specifies the sequence number but no other fields. It should be used as
     * an efficient stale message representation
     * 
     * @param subId
     *            message's subscriptionId id.
     * @param seqNo
     *            message's sequence ordinal number.
     * @param symbol
     *            message's symbol.
     */
    public StaleMessageImpl(String subId, long seqNo, String symbol) {

        super(STALE, subId);
        setSequenceNumber(seqNo);
        setSymbol(symbol);
    }

    /**
     * Creates a new message having the specified subscriptionId and list of fields.
     * 
     * @param subId
     *            message's subscription id.
     * @param fields
     *            message's fields.
     */
    public StaleMessageImpl(String subId, List<Field> fields) {

        // The checks run after the superclass has taken the fields, so a list without "symbol" or
        // "seqNo" is rejected before the object can be used. The exception texts name constants,
        // but the lookups use the literal keys.
        super(STALE, subId, fields);

        // symbol is checked before seqNo, so when both are missing only the symbol error is
        // reported.
        if (getField("symbol") == null) {
            throw new IllegalArgumentException("FieldConstants.Symbol missing");
        }
        if (getField("seqNo") == null) {
            throw new IllegalArgumentException("FieldConstants.SeqNo missing");
        }
    }

}
