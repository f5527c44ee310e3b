/*
 * Error message exposing its subscription id, a numeric code and a text.
 */
package de.ellanex.d3.pricing.streaming;

/**
 * Error message.
 */
public interface ErrorMessage
	extends Message
{
	public String getSubscriptionId();
	
	public int getErrorCode();
	
	public String getErrorText();

}
