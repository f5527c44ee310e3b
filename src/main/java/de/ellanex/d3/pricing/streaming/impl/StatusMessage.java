package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * The status message representation. It is an implementation of
 * the <code>Message</code> interface.
 * 
 */
public class StatusMessage extends AbstractMessage implements Message {

    /**
     * Creates a new status message without subscription id, holding the
     * given server status fields.
     * 
     * @param timeStamp
     *            current time.
     * @param server
     *            server name.
     * @param version
     *            server version.
     * @param connections
     *            number of client connections.
     * @param heartFreq
     *            heart beat frequency.
     */
    public StatusMessage(String timeStamp, String server, String version,
            int connections, int heartFreq) {

        // Built without a subscription id, unlike the field-list constructor.
        super(STATUS);

        // These five keys must match the ones the list constructor checks. Numbers are stored as
        // decimal strings; for example, 12 connections becomes "12".
        addField(new FieldImpl("timestamp", timeStamp));
        addField(new FieldImpl("server", server));
        addField(new FieldImpl("version", version));
        addField(new FieldImpl("connections", String.valueOf(connections)));
        addField(new FieldImpl("heartfreq", String.valueOf(heartFreq)));
    }

    /**
     * Creates a new message having the specified subscriptionId and list of
     * fields.
     * 
     * @param subId
     *            message's subscription id.
     * @param fields
     *            message's fields.
     */
    public StatusMessage(String subId, List<Field> fields) {

        super(STATUS, subId, fields);

        // Fields are checked in the order timestamp, server, version, connections, heartfreq, and
        // only the first missing one is reported. The values themselves are not validated.
        if (getField("timestamp") == null) {
            throw new IllegalArgumentException(
                    "FieldConstants.TimeStamp missing");
        }
        if (getField("server") == null) {
            throw new IllegalArgumentException(
                    "FieldConstants.Server missing");
        }
        if (getField("version") == null) {
            throw new IllegalArgumentException(
                    "FieldConstants.Version missing");
        }
        if (getField("connections") == null) {
            throw new IllegalArgumentException(
                    "FieldConstants.Connections missing");
        }
        if (getField("heartfreq") == null) {
            throw new IllegalArgumentException(
                    "FieldConstants.HeartFreq missing");
        }
    }

}
