/*
 * Maturity message identified by symbol and source fields: one constructor sets both through the
 * base-class setters, the other wraps decoded fields and throws IllegalArgumentException if either
 * is missing.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * Maturity message carrying source and symbol.
 */
public class MaturityMessage
    extends AbstractMessage
    implements Message
{
    public MaturityMessage(String subscriptionId, String source, String symbol)
    {
        super(MATURITY, subscriptionId);
        // Source is appended before symbol, so an encoded message lists source first.
        setSource(source);
        setSymbol(symbol);
    }

    public MaturityMessage(String subscriptionId, List<Field> fields)
    {
        super(MATURITY, subscriptionId, fields);
    
        if (getField(FieldConstants.Symbol) == null)
        {
            throw new IllegalArgumentException("FieldConstants.Symbol missing");
        }
        if (getField(FieldConstants.Source) == null)
        {
            throw new IllegalArgumentException("FieldConstants.Source missing");
        }       
    }
}
