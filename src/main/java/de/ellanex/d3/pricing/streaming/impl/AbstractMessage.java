/*
 * Base for all message kinds: it holds a type code, a subscription id and an ordered list of
 * key-value fields, and builds typed accessors for common keys on top of a linear key lookup. Each
 * setter finds the field by key and changes its value in place, or appends a new field when none
 * exists, so a key written only through setters occurs at most once. Getters fall back to a fixed
 * default when the key is missing. toString and equals both work from the type, the id and the
 * field list.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract message base class.
 * 
 *
 */
public abstract class AbstractMessage
	implements Message
{
	/**
	 * Kept in insertion order; getField, toString and the codec all walk it in that order.
	 */
	private List<Field> theFields;
	private int theType;
	private String theSubscriptionId;
	
	public AbstractMessage(int type)
	{
		theType = type;
		// Messages built without an id get "0"; the heartbeat constructors rely on this.
		theSubscriptionId = "0";
		theFields = new ArrayList<Field>();
	}

	public AbstractMessage(int type, String subscriptionId)
	{
		theType = type;
		theSubscriptionId = subscriptionId;
		theFields = new ArrayList<Field>();
	}

	public AbstractMessage(int type, String subscriptionId, List<Field> fields)
	{
		theType = type;
		theSubscriptionId = subscriptionId;
		// The given list is stored itself, not copied, so later addField calls and setters also
		// change the caller's list.
		theFields = fields;
	}

	public String getSubscriptionId()
	{
		return theSubscriptionId;
	}
	
	public void setSubscriptionId(String subscriptionId)
	{
		theSubscriptionId = subscriptionId;
	}
	
	public int getType()
	{
		return theType;
	}

	public int getFieldSize()
	{
		return theFields.size();
	}
	
	public void addField(Field field)
	{
		theFields.add(field);
	}
	
	/**
	 * Scans from the start and returns the first field whose key matches, so with repeated keys
	 * the earliest one wins; null when none matches.
	 */
	public Field getField(String key)
	{
		Iterator<Field> itor = getFields();
		while (itor.hasNext())
		{
			Field field = itor.next();
			if (field.getKey().equals(key))
			{
				return field;
			}
		}
		return null;  
	}
	
	public Iterator<Field> getFields()
	{
		return theFields.iterator();
	}

	public String getSymbol()
	{
		// An absent symbol yields the literal "UNKOWN", not null.
		Field field = getField(FieldConstants.Symbol);
		if (field != null) 
		{
			return field.getValue();
		} 
		else 
		{
			return "UNKOWN";
		}
	}
	
	public void setSymbol(String symbol)
	{
		Field field = getField(FieldConstants.Symbol);
		if (field != null)
		{
			field.setValue(symbol);
		} 
		else 
		{
			addField(new FieldImpl(FieldConstants.Symbol, symbol));
		}
	}

	public long getSequenceNumber()
	{
		// -1 when there is no sequence field; otherwise the value is parsed by StringUtils.toLong
		// with -1 as its fallback.
		Field field = getField(FieldConstants.SeqNo);
		if (field != null)
		{
			return StringUtils.toLong(field.getValue(), -1L);
		} 
		else
		{
			return -1L;
		}
	}

	public void setSequenceNumber(String seqNo)
	{
		Field field = getField(FieldConstants.SeqNo);
		if (field != null)
		{
			field.setValue(seqNo);
		} 
		else
		{
			addField(new FieldImpl(FieldConstants.SeqNo, seqNo));
		}
	}
	
	public void setSequenceNumber(long seqNo)
	{
		// Goes through the String overload, so the update-or-append logic lives in one place.
		setSequenceNumber(StringUtils.withLong(seqNo));
	}

	public String getSource()
	{
		Field field = getField(FieldConstants.Source);
		if (field != null)
		{
			return field.getValue();
		} 
		else 
		{
			return "UNKOWN";
		}
	}
	
	public void setSource(String source)
	{
		Field field = getField(FieldConstants.Source);
		if (field != null)
		{
			field.setValue(source);
		} 
		else
		{
			addField(new FieldImpl(FieldConstants.Source, source));
		}
	}

	public boolean getSpotTrigger()
	{
		// false when absent; otherwise the value is parsed with StringUtils.toBoolean.
		Field field = getField(FieldConstants.SpotTrigger);
		if (field != null)
		{
			return StringUtils.toBoolean(field.getValue());
		}
		else
		{
			return false;
		}
	}
	
	public void setSpotTrigger(boolean spotTrigger)
	{
		Field field = getField(FieldConstants.SpotTrigger);
		if (field != null)
		{
			field.setValue(StringUtils.withBoolean(spotTrigger));
		} 
		else
		{
			addField(new FieldImpl(FieldConstants.SpotTrigger, StringUtils.withBoolean(spotTrigger)));
		}

	}
	
	@Override
	public String toString()
	{
		// Example: type 'U', id "7" and one field bid = 1.5 give "U 7 ; bid = 1.5".
		StringBuffer sb = new StringBuffer();
		
		// The int type holds one of the character constants from Message, so it is printed as that
		// character.
		sb.append((char)getType());
		sb.append(" ");
		sb.append(getSubscriptionId());
		sb.append(" ");
		if (theFields.size() > 0)
		{
			for (Field f : theFields)
			{
				sb.append("; ");
				sb.append(f.getKey());
				sb.append(" = ");
				sb.append(f.getValue());
			}
		}
		
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof Message)
		{
			Message m = (Message)obj;
			// Messages match only when type, subscription id and field count agree; then each
			// field of the other message must occur in this list by Field.equals, in any order.
			if (m.getType() == theType && m.getSubscriptionId().equals(theSubscriptionId) && m.getFieldSize() == theFields.size())
			{
				Iterator<Field> itor = m.getFields(); 
				while (itor.hasNext())
				{
					Field f = itor.next();
					if (!theFields.contains(f))
					{
						return false;
					}
				}
				
				return true;
			}
		}
		
		return false;
	}	
}
