package de.ellanex.d3.pricing.streaming;

import java.util.Iterator;

/**
 * Interface of a message. 
 * 
 * A message consists at least of a type (see static members below)
 * and a set of fields (key-value pairs). All markt data update or
 * service related information is encoded and transfered as a message.
 * 
 *
 */
public interface Message
{
	// CONSTANTS	
			
	public static final int UNDEFINED = '\0';

	/**
	 * Each type is a single ASCII character. The coder writes it as the first character of a
	 * message, so all codes must differ.
	 */
	public static final int REQ = 'R';
	public static final int REQACK = 'A';
	public static final int IMGREQ	= 'I';
	public static final int UNREQ = 'C';

	public static final int UPDATE = 'U';
	public static final int ERROR = 'E';
		
	public static final int SREQ = 'S';
	/**
	 * STATUS uses 'W' because 'S' already belongs to SREQ.
	 */
	public static final int STATUS = 'W';
	public static final int HEARTBEAT = 'H';

	public static final int TEST = 'T';
	
	public static final int SNAPSHOT = 'P';

	public static final int MATURITY = 'M';
	
	/**
	 * Decoded into StaleMessageImpl by the string coder.
	 */
	public static final int STALE = 'X';
	

	/**
	 * @return type of the message.
	 */
	public int getType();
	
	/**
	 * @return subscription id assigned by the client. 
	 */
	public String getSubscriptionId();	
	
	/**
	 * get a field by key.
	 * 
	 * @param key name of the field.
	 * 
	 * @return field instance or null.
	 */
	public Field getField(String key);

	/**
	 * add a field.
	 * 
	 * @param field field instance.
	 */
	public void addField(Field field);
	
	/**
	 * @return number of fields in the message.
	 */
	public int getFieldSize();

	/**
	 * get all fields as iterator.
	 * 
	 * @return fields iterator.
	 */
	public Iterator<Field> getFields();		
}
