package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.UpdateMessage;

import java.util.Properties;

/**
 * Factory instance for all supported D3 message types.
 * 
 *  
 */
public class MessageFactory implements MessageEncoder, MessageDecoder {

    /**
     * Both fields are set once, in the constructor. Under protocol version "3" they hold the same
     * coder instance.
     */
    private MessageEncoder theEncoder;
    private MessageDecoder theDecoder;

    /**
     * New instance for the specified protocol type.
     * 
     * @param properties
     *            configuration properties
     */
    public MessageFactory(Properties properties) {
        // The version comes from the properties passed in, not from StreamingProperties. An absent
        // key means "2".
        String protocolVersionProp = properties.getProperty(
                "d3streaming.protocolVersion", "2");

        // This is an exact string comparison, so values such as " 3" or "3.0" fall through to the
        // other coders.
        if (protocolVersionProp.equals("3")) {
            GenericStringMessageCoder codec = new GenericStringMessageCoder();
            theEncoder = codec;
            theDecoder = codec;
        } else {
            // Only "1" turns on the legacy format. "2" and any other unrecognised value use the
            // string coders without it.
            boolean legacyFormat = protocolVersionProp
                    .equals("1");
            theEncoder = new StringMessageEncoder(
                    legacyFormat);
            theDecoder = new StringMessageDecoder(
                    legacyFormat);
        }
    }

    /**
     * Pure delegation: the encoding rules live entirely in the coder chosen by the constructor.
     */
    public String encode(Message msg) {
        return theEncoder.encode(msg);
    }

    /**
     * A MessageParseException from the coder is passed on unchanged.
     */
    public Message decode(String line) throws MessageParseException {
        return theDecoder.decode(line);
    }

    /**
     * Creates a new update message object.
     * 
     * @param subscriptionId
     *            subscription identifier.
     * @param seqNo
     *            sequence number.
     * @param symbol
     *            symbol.
     * @param source
     *            source.
     * @return the new <code>UpdateMessage</code> object.
     */
    public UpdateMessage createUpdateMessage(String subscriptionId,
            long seqNo, String symbol, String source) {
        // The create methods only call constructors and do not depend on the selected protocol
        // version.
        return new UpdateMessageImpl(subscriptionId, seqNo, symbol,
                source);
    }

    /**
     * Creates a new stale-data message object.
     * 
     * @param subscriptionId
     *            subscription identifier.
     * @param seqNo
     *            sequence number.
     * @param symbol
     *            symbol.
     * @return the new <code>StaleMessage</code> object.
     */
    public StaleMessage createStaleMessage(String subscriptionId,
            long seqNo, String symbol) {
        return new StaleMessageImpl(subscriptionId, seqNo, symbol);
    }

    /**
     * Creates a new subscription ack message object.
     * 
     * @param subscrId
     *            subscription identifier.
     * @return the new <code>SubscribeAckMessage</code> object.
     */
    public SubscribeAckMessage createReqAckMessage(String subscrId) {
        return new SubscribeAckMessage(subscrId);
    }

    /**
     * Creates a new heart beat message object.
     * 
     * @param timeStamp
     *            heart beat's time stamp.
     * @param symbolSize
     *            number of instruments.
     * @return the new <code>HeartbeatMessage</code> object.
     */
    public HeartbeatMessage createHeartbeatMessage(long timeStamp,
            int symbolSize) {
        return new HeartbeatMessage(timeStamp, symbolSize);
    }

    /**
     * Creates a new status message object.
     * 
     * @param timeStamp
     *            heart beat's time stamp.
     * @param server
     *            server name.
     * @param version
     *            server version.
     * @param connections
     *            client connections.
     * @param heartFreq
     *            heart beat's frequency.
     * @return the new <code>StatusMessage</code> object.
     */
    public StatusMessage createStatusMessage(String timeStamp,
            String server, String version, int connections, int heartFreq) {
        return new StatusMessage(timeStamp, server, version, connections,
                heartFreq);
    }

    /**
     * Creates a new unsubscribe message object.
     * 
     * @param subscrId
     *            subscription identifier.
     * @return the new <code>UnsubscribeMessage</code> object.
     */
    public UnsubscribeMessage createUnsubscribeMessage(String subscrId) {
        return new UnsubscribeMessage(subscrId);
    }

    /**
     * Creates a new subscribe message object.
     * 
     * @param subscrId
     *            subscription identifier.
     * @param source
     *            source.
     * @param symbol
     *            symbol.
     * @param fieldNames
     *            array of field names to subscribe.
     * @param withHistory
     *            request historic data.
     * @return the new <code>SubscribeMessage</code> object.
     */
    public SubscribeMessage createSubscribeMessage(String subscrId,
            String source, String symbol, String[] fieldNames,
            boolean withHistory) {
        return new SubscribeMessage(subscrId, source, symbol,
                fieldNames, withHistory);
    }

}
