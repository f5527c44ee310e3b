package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

/**
 * Image message. This is sent as request for an complete snaphot.
 */
public class ImageMessage
	extends AbstractMessage
	implements Message
{
	public ImageMessage(String subscriptionId)
	{
		super(IMGREQ, subscriptionId);
	}

	/**
	 * Decoded form. Unlike the other list-based constructors, it requires no fields.
	 */
	public ImageMessage(String subscriptionId, List<Field> fields)
	{
		super(IMGREQ, subscriptionId, fields);
	}
}
