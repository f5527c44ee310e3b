package de.ellanex.d3.pricing.streaming;

import java.io.IOException;

/**
 * Interface of a streaming service client.
 * 
 *
 */
public interface StreamingService
	extends Runnable
{
	/**
	 * (Re)connect to streaming server. This is mandatory
	 * for initial creation and to reestablish a lost connection.
	 * You can use the isConnected() method to check whether
	 * a reconnect is needed.
	 * 
	 * @throws IOException
	 */
	public void connect()
		throws IOException;
	
	/**
	 * @return true when connected to the streaming server. 
	 */
	public boolean isConnected();
	
	/**
	 * disconnect from server.
	 */
	public void disconnect();
	
	/**
	 * add streaming service listener to get notified by updates.
	 * 
	 * @param listener listener to get notified.
	 */
	public void addServiceListener(StreamingServiceListener listener);
	
	/**
	 * remove streaming service listener.
	 * 
	 * @param listener listener to remove.
	 */
	public void removeServiceListener(StreamingServiceListener listener);
	
	/**
	 * subscribe symbol to service server.
	 * 
	 * @param subscriptionId subscription id -> symbol mapping which is used for all further calls.
	 * @param symbol symbol to subscribe.
	 * 
	 * @throws StreamingException
	 */
	public void subscribe(String subscriptionId, String symbol)
		throws StreamingException;
	
	/**
	 * unsubscribe symbol.
	 * 
	 * @param subscriptionId subscription id of the symbol to unsubscribe.
	 * 
	 * @throws StreamingException
	 */
	public void unsubscribe(String subscriptionId)
		throws StreamingException;
}
