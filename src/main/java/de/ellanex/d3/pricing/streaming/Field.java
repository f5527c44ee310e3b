package de.ellanex.d3.pricing.streaming;

/**
 * Interface of a key-value based data field.
 * 
 * Fields are used for all messages including update messages
 * and data transmission.
 * 
 *
 */
public interface Field
{
	/**
	 * @return field name.
	 */
	public String getKey();
	
	/**
	 * @return value as string.
	 */
	public String getValue();
	
	/**
	 * set value of the field.
	 * 
	 * @param value new value.
	 */
	public void setValue(String value);
}
