/*
 * Holds one key and value of a message; equals accepts any Field with the same key and value, with
 * nulls matching nulls through Objects.equals, and hashCode hashes the same two strings.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;

import java.util.Objects;

/**
 * Key-value field of a message.
 * 
 * Two fields are equal when key and value are equal, so AbstractMessage.equals
 * can match them with List.contains.
 */
public class FieldImpl
	implements Field
{
	private String theKey;
	private String theValue;
	
	public FieldImpl(String key, String value)
	{
		theKey = key;
		theValue = value;
	}

	public String getKey()
	{
		return theKey;
	}
	
	public String getValue()
	{
		return theValue;
	}
	
	/**
	 * Changing the value also changes equals and hashCode.
	 */
	public void setValue(String value)
	{
		theValue = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Field)
		{
			Field f = (Field)obj;
			return Objects.equals(theKey, f.getKey()) && Objects.equals(theValue, f.getValue());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(theKey, theValue);
	}
}
