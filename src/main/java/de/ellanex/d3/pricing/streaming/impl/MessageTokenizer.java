package de.ellanex.d3.pricing.streaming.impl;

/**
 * Message tokenizer. Optimized for D3 stream protocol messages.
 * 
 *  
 */
public class MessageTokenizer {

    private StringBuffer buffer;

    private int start;
    private int end;
    /**
     * status remembers the kind of the last token, so the next call can step over a closing quote.
     */
    private int status;

    public static final int EOL = 0;
    public static final int ESC = 1;
    public static final int CHR = 2;
    public static final int STRING = ESC;
    public static final int WORD = CHR;

    /**
     * Creates a new tokenizer.
     * 
     * @param line
     *            line to be tokenized.
     */
    public MessageTokenizer(String line) {
        buffer = new StringBuffer(line);
        status = CHR;
    }

    /**
     * Search for the next token. Skip leading and trailing spaces and return
     * the next token char type.
     * 
     * @return the token char type ('\'', other)
     */
    public int nextToken() {
        if (status == ESC) {
            // After a quoted token, end rests on the closing quote. Skipping it here keeps that
            // quote from opening a new token.
            end++;
        }

        // Skip leading and trailing spaces.
        while (end < buffer.length() && buffer.charAt(end) == ' ') {
            end++;
        }

        // Check EOL.
        if (end >= buffer.length()) {
            status = EOL;
            return status;
        }

        // A quoted token may contain spaces and has no escape for a quote. Without a closing quote
        // it runs to the end of the line. Example: "A 'x y' 5" yields A, x y, 5, then EOL.
        if (end < buffer.length() && buffer.charAt(end) == '\'') {
            // 'text'.
            end++;
            status = ESC;
            start = end;
            while (end < buffer.length() && buffer.charAt(end) != '\'') {
                end++;
            }

        } else {
            // text without heading '\''.
            status = CHR;
            start = end;
            while (end < buffer.length() && buffer.charAt(end) != ' ') {
                end++;
            }
        }

        return status;
    }

    /**
     * Return the current token. It never returns null.
     * 
     * @return the current token.
     */
    public String token() {
        return buffer.substring(start, end);
    }

    /**
     * Return the current token (<code>Long</code> version).
     * 
     * @param defaultValue
     *            default value to be returned in case of exception.
     * @return the current token (<code>Long</code> version).
     */
    public long tokenAsLong(long defaultValue) {
        try {
            // Empty, non-numeric or out-of-range text yields defaultValue instead of an exception.
            return Long.parseLong(token());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
