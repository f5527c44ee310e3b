package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * The snapshot message representation. It is an implementation of
 * the <code>Message</code> interface.
 * 
 */
public class SnapshotMessage extends SubscribeMessage implements Message {

    /**
     * Creates a <code>SnapshotMessage</code> object having a specific
     * subscriptionId, the defined source/symbol and an optional list of
     * fields.
     * 
     * @param subId
     *            message's subscription id.
     * @param source
     *            message's source.
     * @param symbol
     *            message's symbol.
     * @param fieldNames
     *            message's field names list.
     * @param withHistory
     *            request history.
     */
    public SnapshotMessage(String subId, String source, String symbol,
            String fieldNames[], boolean withHistory) {

        // Everything but the type code SNAPSHOT is inherited from SubscribeMessage, so the type
        // code alone tells this message apart from a subscription.
        super(SNAPSHOT, subId, source, symbol, fieldNames,
                withHistory);
    }

    /**
     * Creates a <code>SnapshotMessage</code> object having a specific
     * subscriptionId and a list of fields.
     * 
     * @param subId
     *            message's subscription id.
     * @param fields
     *            message's fields.
     * @param dataFieldNames
     *            real data field names (optional).
     */
    public SnapshotMessage(String subId, List<Field> fields,
            String[] dataFieldNames) {
        // Uses the same type code on the field-list path, so both constructors produce messages of
        // one type.
        super(SNAPSHOT, subId, fields, dataFieldNames);
    }

}
