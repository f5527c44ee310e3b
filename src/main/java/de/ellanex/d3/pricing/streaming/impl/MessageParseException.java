package de.ellanex.d3.pricing.streaming.impl;

/**
 * Message parsing base exception. This exceptions is thrown when the message
 * decoding operation fails.
 * 
 *  
 */
public class MessageParseException extends
        Exception {

    private static final long serialVersionUID = 1L;

    /**
     * New message parsing exception.
     * 
     * @param line
     *            line of text which couldn't be decoded.
     * @param message
     *            detailed error message.
     */
    public MessageParseException(String line, String message) {
        // The offending line is appended in brackets. For example, ("abc", "invalid message")
        // gives "invalid message [abc]", and a null line shows as "[null]".
        super(message + " [" + line + "]");
    }

    /**
     * New message parsing exception.
     * 
     * @param line
     *            line of text which couldn't be decoded.
     */
    public MessageParseException(String line) {
        this(line, "invalid message");
    }
}
