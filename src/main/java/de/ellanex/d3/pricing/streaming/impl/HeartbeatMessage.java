/*
 * Heartbeat message with subscription id "0" whose timestamp and instrument count are stored as
 * string fields under timestamp and instruments. The value constructor writes both through the
 * setters; the list constructor wraps decoded fields and throws IllegalArgumentException when
 * either key is missing. Setters update an existing field or append one, and getters parse the
 * string back.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.util.StringUtils;

import java.util.List;

/**
 * Heartbeat message carrying a timestamp and the number of instruments.
 */
public class HeartbeatMessage
	extends AbstractMessage
	implements Message
{
	public HeartbeatMessage(long messageTime, int symbolSize)
	{
		super(HEARTBEAT);
		
		setMessageTime(messageTime);
		setSymbolSize(symbolSize);
	}

	public HeartbeatMessage(List<Field> fields)
	{
		super(HEARTBEAT, "0", fields);
	
		if (getField(FieldConstants.TimeStamp) == null)
		{
			throw new IllegalArgumentException("FieldConstants.TimeStamp missing");
		}
		if (getField(FieldConstants.Instruments) == null)
		{
			throw new IllegalArgumentException("FieldConstants.Instruments missing");
		}		
	}


	public void setMessageTime(long messageTime)
	{
		Field field = getField(FieldConstants.TimeStamp);
		if (field != null)
		{
			field.setValue(StringUtils.withLong(messageTime));
		} else
		{
			addField(new FieldImpl(FieldConstants.TimeStamp, StringUtils.withLong(messageTime)));
		}
	}

	public long getMessageTime()
	{
		Field field = getField(FieldConstants.TimeStamp);
		if (field != null)
		{
			// -1 is returned when the field is absent and is also passed to StringUtils.toLong as
			// its fallback.
			return StringUtils.toLong(field.getValue(), -1L);
		} else
		{
			return -1L;
		}
	}

	public void setSymbolSize(int symbolSize)
	{
		Field field = getField(FieldConstants.Instruments);
		if (field != null)
		{
			field.setValue(StringUtils.withInt(symbolSize));
		} else
		{
			addField(new FieldImpl(FieldConstants.Instruments, StringUtils.withInt(symbolSize)));
		}
	}

	public int getSymbolSize()
	{
		Field field = getField(FieldConstants.Instruments);
		if (field != null)
		{
			// -1 is returned when the field is absent and is also passed to StringUtils.toInteger
			// as its fallback.
			return StringUtils.toInteger(field.getValue(), -1);
		} else
		{
			return -1;
		}
	}
}
